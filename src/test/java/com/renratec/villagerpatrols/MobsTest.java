/*
 * Spawns the mod's mobs into fresh plains worlds and ticks the host to check their behaviour:
 * retargeting, mounts, spells, healing, sun damage, life steal, saving and loading, and the sounds
 * they play. A listener on the NeoForge bus collects server-side sound events into a list. world()
 * registers that listener and stopListening removes it after each test, so a test that checks
 * sounds must create its world through world(). The static spawn helper is also used by other
 * tests, and it fails the test when a type does not spawn.
 */
package com.renratec.villagerpatrols;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.renratec.villagerpatrols.entity.AbstractKnightEntity;
import com.renratec.villagerpatrols.entity.CampingSeatEntity;
import com.renratec.villagerpatrols.entity.MaleVillagerEntity;
import com.renratec.villagerpatrols.entity.ShadowEntity;
import com.renratec.villagerpatrols.entity.WizardMagicProjectileEntity;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.AreaEffectCloud;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.animal.horse.Horse;
import net.minecraft.world.entity.monster.Phantom;
import net.minecraft.world.entity.monster.Ravager;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.projectile.EvokerFangs;
import net.minecraft.world.entity.projectile.ThrownPotion;
import net.minecraft.world.entity.npc.VillagerProfession;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.PlayLevelSoundEvent;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import standin.Launcher;

/** The mod's mobs, spawned and ticked by the host. */
class MobsTest {
    /**
     * Holds the resource location of every server-side sound played while the listener is
     * registered, in the order played. Tests compare positions in this list to check the order of
     * sounds.
     */
    private final List<String> sounds = new ArrayList<>();
    /**
     * Only plays on the server level are recorded; events from a client-side level are dropped.
     */
    private final Consumer<PlayLevelSoundEvent.AtPosition> soundListener = event -> {
        if (!event.getLevel().isClientSide()) sounds.add(event.getSound().value().getLocation().toString());
    };

    /**
     * Looks the type up by id and spawns it at height 64 with the COMMAND spawn reason.
     * BlockPos.containing floors the coordinates, so x 9.5 and x 9 name the same block. The cast
     * is unchecked, so a caller that expects the wrong class gets a ClassCastException at its
     * assignment.
     */
    static <T extends Entity> T spawn(Launcher host, String id, double x, double z) {
        EntityType<?> type = BuiltInRegistries.ENTITY_TYPE.get(ResourceLocation.parse(id));
        @SuppressWarnings("unchecked")
        T entity = (T) type.spawn(host.level, BlockPos.containing(x, 64, z), MobSpawnType.COMMAND);
        assertNotNull(entity, id);
        return entity;
    }

    /**
     * Makes a full pass over the level's entities on every call. The tests call it inside tick
     * loops to catch short-lived entities such as projectiles and clouds.
     */
    static <T extends Entity> List<T> all(Launcher host, Class<T> type) {
        List<T> found = new ArrayList<>();
        for (Entity e : host.level.getAllEntities()) if (type.isInstance(e)) found.add(type.cast(e));
        return found;
    }

    /**
     * The listener is added once the world exists and stays registered until stopListening removes
     * it after the test.
     */
    private Launcher world() throws Exception {
        Launcher host = TestHost.newWorld("minecraft:plains");
        NeoForge.EVENT_BUS.addListener(soundListener);
        return host;
    }

    /**
     * Without this, each earlier test instance's listener would stay on the global bus and keep
     * filling that instance's list for the rest of the run.
     */
    @AfterEach
    void stopListening() {
        NeoForge.EVENT_BUS.unregister(soundListener);
    }

    @Test
    void knightLookIsSavedAndLoaded() throws Exception {
        Launcher host = world();
        AbstractKnightEntity knight = spawn(host, "villagerpatrols:knight", 5, 5);
        String weapon = BuiltInRegistries.ITEM.getKey(knight.getMainHandItem().getItem()).getPath();
        assertTrue(weapon.equals("knight_sword") || weapon.equals("knight_short_sword"), weapon);
        assertTrue(knight.getSkinTexture().getPath().startsWith("textures/entity/knight/" + knight.getGender() + "/skin_"));
        host.quit(); // saved on quit, read back at the next start with the same game dir
        host.startWorld(ResourceLocation.parse("minecraft:plains"), 1L);
        // Looked up by the old UUID because the entity read back from disk is a new object. That
        // is why its fields are compared with the old knight's fields rather than comparing the
        // objects themselves.
        AbstractKnightEntity loaded = (AbstractKnightEntity) host.level.getEntity(knight.getUUID());
        assertEquals(knight.getGender(), loaded.getGender());
        assertEquals(knight.getSkinIndex(), loaded.getSkinIndex());
        // The listener is still registered on the global bus after the restart, so sounds the
        // reloaded knight plays during these ticks are recorded.
        host.tick(5);
        assertTrue(sounds.stream().anyMatch(s -> s.startsWith("villagerpatrols:entity.knight.")), sounds.toString());
        assertTrue(sounds.stream().allMatch(s -> SoundManager.isKnown(ResourceLocation.parse(s))), "every sound heard has a sounds.json entry: " + sounds);
    }

    /**
     * The player hits the mob, so its hurt-by target goal holds the player and no target goal can take over; then the
     * player steps 16 blocks back and an enemy stands 3 blocks ahead of the mob: only the mob's retargeting can switch.
     */
    private void dropsHittingPlayerForNearerEnemy(String mobId, String enemyId) throws Exception {
        Launcher host = world();
        Mob mob = spawn(host, mobId, 10, 0.5);
        host.tick(5); // a hit in the mob's first tick reads as no new hit (hurt time 0)
        host.player.attack(mob);
        // Waits at most 20 ticks for the player to become the mob's target, and stops as soon as
        // it is.
        for (int i = 0; i < 20 && mob.getTarget() != host.player; i++) {
            host.tick();
        }
        assertSame(host.player, mob.getTarget());
        // Moves the player 16 blocks back along x while keeping the mob's z of 0.5, so the player
        // and the mob stay on one line.
        host.player.teleportTo(mob.getX() - 16, 64, 0.5);
        // The enemy stands 3 blocks from the mob on the player's side, so it lies between the two
        // and is clearly the nearer one.
        Mob enemy = spawn(host, enemyId, mob.getX() - 3, 0.5);
        // With its AI off the enemy neither moves nor attacks, so any change of target can only
        // come from the mob.
        enemy.setNoAi(true);
        // The retargeting runs once a second; within 30 ticks the mob has not reached the player yet.
        for (int i = 0; i < 30 && mob.getTarget() != enemy; i++) {
            host.tick();
        }
        assertSame(enemy, mob.getTarget());
    }

    @Test
    void evilKnightDropsPlayerForNearerKnight() throws Exception {
        dropsHittingPlayerForNearerEnemy("villagerpatrols:evil_knight", "villagerpatrols:knight");
    }

    @Test
    void orcRetargetsByItsOwnList() throws Exception {
        // A village guard is in the orc's own list but not in the knights' shared one.
        dropsHittingPlayerForNearerEnemy("villagerpatrols:orc", "villagerpatrols:village_guard");
    }

    @Test
    void humanIllagersHideNamesAndRidersKeepMounts() throws Exception {
        Launcher host = world();
        Mob vindicator = spawn(host, "villagerpatrols:human_vindicator", 20, 20);
        Mob horseman = spawn(host, "villagerpatrols:human_horseman", 30, 30);
        Mob rider = spawn(host, "villagerpatrols:human_ravager_rider", 40, 40);
        // Ticked before the checks so that anything the mobs do per tick has already run.
        host.tick(5);
        vindicator.setCustomName(Component.literal("Named"));
        vindicator.setCustomNameVisible(true);
        // The visible flag set just above reads back false, and the name shown is the type's
        // description rather than the custom name.
        assertFalse(vindicator.isCustomNameVisible());
        assertEquals(vindicator.getType().getDescription().getString(), vindicator.getName().getString());
        assertTrue(horseman.getVehicle() instanceof Horse mount && mount.isSaddled());
        assertTrue(rider.getVehicle() instanceof Ravager);
        Entity horse = horseman.getVehicle();
        // After the horseman dismounts, two ticks are enough for it to be back on the very same
        // horse object, not on a new mount.
        horseman.stopRiding();
        host.tick(2);
        assertSame(horse, horseman.getVehicle());
    }

    @Test
    void wizardCastsAndBreathCloudHurts() throws Exception {
        Launcher host = world();
        Mob wizard = spawn(host, "villagerpatrols:male_wizard", 0.5, 20.5);
        // The zombie stands 8 blocks from the wizard along z, with its AI off so it stays a still
        // target.
        Zombie zombie = spawn(host, "minecraft:zombie", 0.5, 28.5);
        zombie.setNoAi(true);
        wizard.setTarget(zombie);
        boolean projectile = false;
        boolean cloud = false;
        // Runs at most 80 ticks and stops early if the zombie dies. The two flags stay true once
        // set, because the projectile and the cloud exist only briefly and may already be gone
        // when the loop ends.
        for (int i = 0; i < 80 && zombie.isAlive(); i++) {
            host.tick();
            projectile |= !all(host, WizardMagicProjectileEntity.class).isEmpty();
            cloud |= !all(host, AreaEffectCloud.class).isEmpty();
        }
        assertEquals("wizard_staff", BuiltInRegistries.ITEM.getKey(wizard.getMainHandItem().getItem()).getPath());
        assertTrue(projectile && cloud);
        // The zombie must have lost more than 5 health in total.
        assertTrue(zombie.getHealth() < zombie.getMaxHealth() - 5, "spell and cloud: " + zombie.getHealth());
        assertTrue(wizard.hasEffect(MobEffects.REGENERATION));
    }

    @Test
    void wizardCastsSoonAfterARestart() throws Exception {
        Launcher host = world();
        Mob wizard = spawn(host, "villagerpatrols:male_wizard", 0.5, 20.5);
        // Lets 600 ticks of game time pass before the wizard is given its first target.
        host.tick(600);
        wizard.setTarget(sturdyZombieNear(host, wizard));
        for (int i = 0; i < 80 && all(host, WizardMagicProjectileEntity.class).isEmpty(); i++) {
            host.tick();
        }
        assertFalse(all(host, WizardMagicProjectileEntity.class).isEmpty(), "first cast");
        host.quit(); // the spell cooldown is saved with the wizard, the game time with the world
        host.startWorld(ResourceLocation.parse("minecraft:plains"), 1L);
        Mob loaded = (Mob) host.level.getEntity(wizard.getUUID());
        loaded.setTarget(sturdyZombieNear(host, loaded));
        // Cleared so that only sounds played after the reload are counted.
        sounds.clear();
        host.tick(200);
        assertTrue(sounds.contains("minecraft:entity.evoker.cast_spell"), "casts again once the cooldown ends");
    }

    /**
     * Spawns a zombie 8 blocks along z from the mob, with its AI off. Max health is raised before
     * setHealth because setHealth clamps to the current maximum; in the reverse order the health
     * would stay capped at the zombie's default maximum. With 1000 health the zombie survives and
     * remains a target for the whole test.
     */
    private static Zombie sturdyZombieNear(Launcher host, Mob mob) {
        Zombie zombie = spawn(host, "minecraft:zombie", mob.getX(), mob.getZ() + 8);
        zombie.setNoAi(true);
        zombie.getAttribute(Attributes.MAX_HEALTH).setBaseValue(1000);
        zombie.setHealth(1000);
        return zombie;
    }

    @Test
    void evilWizardCastsFangs() throws Exception {
        Launcher host = world();
        // No target is set here, so any cast has to come from the evil wizard's own targeting.
        spawn(host, "villagerpatrols:evil_wizard", 8.5, 0.5);
        boolean fangs = false;
        // Runs at most 60 ticks and stops at the first EvokerFangs entity found.
        for (int i = 0; i < 60 && !fangs; i++) {
            host.tick();
            fangs = !all(host, EvokerFangs.class).isEmpty();
        }
        assertTrue(fangs);
    }

    @Test
    void healerThrowsHealingAtAHurtPlayerAndRegeneratesNearbyOnes() throws Exception {
        Launcher host = world();
        // The player starts at 5 health so the healer treats them as hurt.
        host.player.setHealth(5.0F);
        // 9 blocks away: within the throw (10), beyond the regeneration aura (8)
        Mob healer = spawn(host, "villagerpatrols:male_healer", 9.5, 0.5);
        // The potion must already be in flight after a single tick.
        host.tick(1);
        assertFalse(all(host, ThrownPotion.class).isEmpty(), "splash potion at the hurt player");
        // Ticks until no thrown potion is left in the world, for at most 60 ticks.
        for (int i = 0; i < 60 && !all(host, ThrownPotion.class).isEmpty(); i++) host.tick();
        // Health must rise from 5 to at least 9, which shows that the splash's instant health
        // landed.
        assertTrue(host.player.getHealth() >= 9.0F, "instant health from the splash: " + host.player.getHealth());
        for (int i = 0; i < 40 && !host.player.hasEffect(MobEffects.REGENERATION); i++) {
            host.player.teleportTo(healer.getX() - 3, 64, healer.getZ()); // the player keeps beside the strolling healer
            host.tick();
        }
        assertTrue(host.player.hasEffect(MobEffects.REGENERATION));
        // The cast succeeds only because the healer is a vanilla Villager, which makes its
        // villager data readable.
        assertEquals(VillagerProfession.CLERIC, ((net.minecraft.world.entity.npc.Villager) healer).getVillagerData().getProfession());
    }

    @Test
    void vampireBurnsInSunAndStealsLife() throws Exception {
        Launcher host = world();
        Mob vampire = spawn(host, "villagerpatrols:vampire", 30.5, 30.5);
        vampire.setNoAi(true);
        // With its AI off the vampire cannot move, so it stays in place for up to 400 ticks until
        // it catches fire.
        for (int i = 0; i < 400 && !vampire.isOnFire(); i++) host.tick();
        assertTrue(vampire.isOnFire());
        // The fire is cleared so that burning does not change its health during the life-steal
        // check below.
        vampire.clearFire();
        // At 10 health the vampire must have strength within two ticks.
        vampire.setHealth(10.0F);
        host.tick(2);
        assertTrue(vampire.hasEffect(MobEffects.DAMAGE_BOOST));
        Zombie victim = spawn(host, "minecraft:zombie", 31.5, 30.5);
        float before = vampire.getHealth();
        // The attack is called directly, with no AI involved, and the vampire's health must then
        // be higher than the value stored before it.
        vampire.doHurtTarget(victim);
        assertTrue(vampire.getHealth() > before);
    }

    @Test
    void villagerHasNameAndSoundsBeforeTrading() throws Exception {
        Launcher host = world();
        MaleVillagerEntity villager = spawn(host, "villagerpatrols:male_villager", 1.5, 0.5);
        assertNotNull(villager.getCustomName());
        assertFalse(villager.isCustomNameVisible());
        host.player.interactOn(villager, InteractionHand.MAIN_HAND);
        int interact = sounds.indexOf("villagerpatrols:entity.villager." + "male.interact");
        // Then the vanilla villager answers: trading, or a head shake for a villager without offers.
        assertTrue(interact >= 0 && Math.max(sounds.indexOf("minecraft:entity.villager.trade"), sounds.indexOf("minecraft:entity.villager.no")) > interact, sounds.toString());
    }

    @Test
    void shadowRiderEggMountsAPhantomThatDivesAtItsAttacker() throws Exception {
        Launcher host = world();
        host.execute("give villagerpatrols:shadow_rider_spawn_egg");
        host.execute("use 0 63 30");
        // getFirst throws if no phantom exists, so the egg must have made exactly the mount
        // checked here.
        Phantom mount = all(host, Phantom.class).getFirst();
        assertTrue(mount.getFirstPassenger() instanceof ShadowEntity);
        host.tick(3);
        // Per the assertion messages, state 0 means approaching and state 1 means diving after the
        // player hits the mount.
        assertEquals(0, mount.getPersistentData().getInt("villagerpatrols_shadow_rider_target_state"), "approach");
        host.player.attack(mount);
        host.tick(1);
        assertEquals(1, mount.getPersistentData().getInt("villagerpatrols_shadow_rider_target_state"), "dive");
    }

    @Test
    void campingSeatHoldsOneMobAndGoesWhenRiderIsHit() throws Exception {
        Launcher host = world();
        CampingSeatEntity seat = spawn(host, "villagerpatrols:camping_seat", 5.5, 5.5);
        Mob sitter = spawn(host, "villagerpatrols:male_villager", 5.5, 5.5);
        // Passing true forces the mount, so the villager sits on the seat without the seat's own
        // checks deciding.
        sitter.startRiding(seat, true);
        host.tick(5);
        assertTrue(seat.isAlive());
        // One point of damage from a player attack source is enough to end the seating.
        sitter.hurt(host.level.damageSources().playerAttack(host.player), 1.0F);
        host.tick(1);
        assertNull(sitter.getVehicle());
        assertFalse(seat.isAlive());
        // A seat spawned without a rider is gone after one tick, so a seat exists only while it
        // carries a mob.
        CampingSeatEntity empty = spawn(host, "villagerpatrols:camping_seat", 8.5, 8.5);
        host.tick(1);
        assertFalse(empty.isAlive());
    }
}
