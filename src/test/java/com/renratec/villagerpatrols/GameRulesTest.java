/*
 * Exercises the mod's game-bus rules through real game actions in a plains world: target vetoes,
 * prisoner protection, weapon drops, illager and skirmish targeting, sleep checks, and vampire
 * villager sounds, XP and fire damage. Mobs come from the spawn helper of MobsTest. Tags in
 * persistent data mark the event roles that the rules read.
 */
package com.renratec.villagerpatrols;

import static com.renratec.villagerpatrols.MobsTest.all;
import static com.renratec.villagerpatrols.MobsTest.spawn;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.PlayLevelSoundEvent;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.npc.Villager;
import org.junit.jupiter.api.Test;
import standin.Launcher;

/** The mod's game-bus rules, reached through events the host posts. */
class GameRulesTest {
    @Test
    void golemsAndVillagersNeverTargetFriendlyKnights() throws Exception {
        Launcher host = TestHost.newWorld("minecraft:plains");
        // The golem and villager target a knight, which must be cleared, while the golem may still
        // target a zombie, so the veto is specific to friendly knights.
        Mob golem = spawn(host, "minecraft:iron_golem", 40, 40);
        Mob villager = spawn(host, "minecraft:villager", 40, 44);
        Mob knight = spawn(host, "villagerpatrols:knight", 42, 42);
        Mob zombie = spawn(host, "minecraft:zombie", 38, 42);
        golem.setTarget(knight);
        villager.setTarget(knight);
        assertNull(golem.getTarget());
        assertNull(villager.getTarget());
        golem.setTarget(zombie);
        assertSame(zombie, golem.getTarget());
    }

    @Test
    void knightCannotHurtOrTargetItsOwnPrisoner() throws Exception {
        Launcher host = TestHost.newWorld("minecraft:plains");
        Mob knight = spawn(host, "villagerpatrols:evil_knight", 40, 40);
        Villager prisoner = spawn(host, "minecraft:villager", 41, 40);
        // The knight and the villager share the prisoner group type and group id "g1", and the
        // villager carries the prisoner role, so the knight can neither damage nor target it.
        for (Mob m : List.of(knight, prisoner)) {
            m.getPersistentData().putString("villagerpatrols_group_type", "evil_knight_prisoners_world_event");
            m.getPersistentData().putString("villagerpatrols_group_id", "g1");
        }
        prisoner.getPersistentData().putString("villagerpatrols_group_role", "evil_knight_prisoner_prisoner");
        float health = prisoner.getHealth();
        knight.doHurtTarget(prisoner);
        assertEquals(health, prisoner.getHealth());
        knight.setTarget(prisoner);
        assertNull(knight.getTarget());
        // Once the group id differs, the same hit lands, so protection requires a matching group
        // id.
        prisoner.getPersistentData().putString("villagerpatrols_group_id", "other");
        knight.doHurtTarget(prisoner);
        assertTrue(prisoner.getHealth() < health);
    }

    @Test
    void customWeaponDropsAtMostOnceAndWorn() throws Exception {
        Launcher host = TestHost.newWorld("minecraft:plains");
        int weapons = 0;
        // Kills 100 knights with a player attack of 1000 damage. Items stay on the ground, so the
        // running count of mod items may grow by at most one per death. Each drop must be a single
        // worn stack.
        for (int i = 0; i < 100; i++) {
            Mob knight = spawn(host, "villagerpatrols:knight", 60 + i, 60);
            knight.hurt(host.level.damageSources().playerAttack(host.player), 1000.0F);
            long here = all(host, ItemEntity.class).stream()
                    .filter(e -> BuiltInRegistries.ITEM.getKey(e.getItem().getItem()).getNamespace().equals("villagerpatrols"))
                    .peek(e -> assertTrue(e.getItem().getDamageValue() > 0 && e.getItem().getCount() == 1))
                    .count();
            assertTrue(here - weapons <= 1, "one copy per death");
            weapons = (int) here;
        }
        // At the 8% rate the message names, no drop in all 100 deaths has a chance of about
        // 0.92^100 ≈ 0.00024.
        assertTrue(weapons > 0, "8% drop in 100 deaths");
    }

    @Test
    void illagersHuntNearbyKnightsAndSkirmishFightersSeekTheirOpponents() throws Exception {
        Launcher host = TestHost.newWorld("minecraft:plains");
        Mob vindicator = spawn(host, "minecraft:vindicator", 80, 80);
        Mob knight = spawn(host, "villagerpatrols:knight", 88, 80);
        // Turning off AI on the targets keeps them in place, so distances hold: the knight is 8
        // blocks from the vindicator and the illager 8 from the fighter.
        knight.setNoAi(true);
        Mob fighter = spawn(host, "minecraft:villager", 40, -60);
        fighter.getPersistentData().putBoolean("villagerpatrols_event_entity", true);
        fighter.getPersistentData().putString("villagerpatrols_group_type", "villager_illager_skirmish");
        fighter.getPersistentData().putString("villagerpatrols_group_role", "villager_fighter");
        Mob illager = spawn(host, "villagerpatrols:human_vindicator", 48, -60);
        illager.setNoAi(true);
        // A farther opponent is first walked toward, then taken as target within 16 blocks.
        Mob walker = spawn(host, "minecraft:villager", 40, 60);
        // The walker copies the fighter's skirmish tags, and its opponent stands 26 blocks away (x
        // 40 to 66), beyond the 16-block range.
        walker.getPersistentData().merge(fighter.getPersistentData());
        Mob farIllager = spawn(host, "villagerpatrols:human_vindicator", 66, 60);
        farIllager.setNoAi(true);
        // After 21 ticks the near pairs must have targeted each other while the walker has not. Up
        // to 300 more ticks then let it close in and take the far illager.
        host.tick(21);
        assertSame(knight, vindicator.getTarget());
        assertSame(illager, fighter.getTarget());
        assertNotSame(farIllager, walker.getTarget());
        for (int i = 0; i < 300 && walker.getTarget() != farIllager; i++) {
            host.tick();
        }
        assertSame(farIllager, walker.getTarget());
    }

    @Test
    void sleepAllowedNearFriendlyKnightsOnly() throws Exception {
        Launcher host = TestHost.newWorld("minecraft:plains");
        // 18000 is midnight on the day clock, so the player can try to sleep.
        host.level.setDayTime(18000);
        Mob knight = spawn(host, "villagerpatrols:knight", host.player.getX() + 3, host.player.getZ());
        knight.setNoAi(true);
        host.execute("sleep");
        assertTrue(host.player.isSleeping());
        // The player is woken before the zombie appears, so the second sleep attempt is judged
        // afresh.
        host.player.stopSleeping();
        Mob zombie = spawn(host, "minecraft:zombie", host.player.getX() - 3, host.player.getZ());
        zombie.setNoAi(true);
        host.execute("sleep");
        assertFalse(host.player.isSleeping());
    }

    @Test
    void externalVampireVillagerSpeaksAsVampireAndGivesTwentyXp() throws Exception {
        Launcher host = TestHost.newWorld("minecraft:plains");
        List<String> sounds = new ArrayList<>();
        // Records the paths of sound events that are uncanceled and server-side. Registered at
        // LOWEST with receiveCanceled true, it sees each event after other listeners have had
        // their say.
        Consumer<PlayLevelSoundEvent> listener = e -> {
            if (!e.isCanceled() && !e.getLevel().isClientSide()) sounds.add(e.getSound().value().getLocation().getPath());
        };
        NeoForge.EVENT_BUS.addListener(EventPriority.LOWEST, true, PlayLevelSoundEvent.AtEntity.class, listener::accept);
        NeoForge.EVENT_BUS.addListener(EventPriority.LOWEST, true, PlayLevelSoundEvent.AtPosition.class, listener::accept);
        try {
            Villager villager = spawn(host, "minecraft:villager", 2, 0.5);
            villager.setNoAi(true);
            // This tag alone marks a plain villager as a vampire villager.
            villager.getPersistentData().putBoolean("villagerpatrols_vampire_villager", true);
            host.execute("interact " + villager.getId());
            assertTrue(sounds.stream().anyMatch(s -> s.startsWith("entity.vampire.")), sounds.toString());
            sounds.clear();
            // A 1-damage hit must produce a vampire hurt sound and no vanilla villager hurt sound.
            // The 1000-damage hit then kills the villager so its dropped experience can be read.
            villager.hurt(host.level.damageSources().playerAttack(host.player), 1.0F);
            assertTrue(sounds.stream().anyMatch(s -> s.matches("entity\\.vampire\\..*\\.hurt")), sounds.toString());
            assertFalse(sounds.contains("entity.villager.hurt"), sounds.toString());
            villager.hurt(host.level.damageSources().playerAttack(host.player), 1000.0F);
            assertEquals(20, villager.droppedExperience);
        } finally {
            NeoForge.EVENT_BUS.unregister(listener);
        }
    }

    @Test
    void externalVampireVillagerTakesDoubleFireDamage() throws Exception {
        Launcher host = TestHost.newWorld("minecraft:plains");
        // Each source hits a fresh tagged villager, spaced 2 blocks apart by the size of the list.
        // The same 2 damage costs 4 from fire and 2 from the generic source.
        List<DamageSource> sources = List.of(host.level.damageSources().inFire(), host.level.damageSources().generic());
        List<Float> lost = new ArrayList<>();
        for (DamageSource source : sources) {
            Villager villager = spawn(host, "minecraft:villager", 20 + 2 * lost.size(), 0.5);
            villager.setNoAi(true);
            villager.getPersistentData().putBoolean("villagerpatrols_vampire_villager", true);
            float before = villager.getHealth();
            villager.hurt(source, 2.0F);
            lost.add(before - villager.getHealth());
        }
        assertEquals(List.of(4.0F, 2.0F), lost);
    }
}
