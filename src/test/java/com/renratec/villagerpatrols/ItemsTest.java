/*
 * Drives the mod's items through the player's hands: each spawn egg is used on a block, the war
 * axe and wizard staff hit zombies, and the lute's client sound is followed as its holder changes.
 * Items come from Launcher commands ("give", "use", "attack"). The config file is removed after
 * each test.
 */
package com.renratec.villagerpatrols;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Phantom;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.SpawnEggItem;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import standin.Launcher;

/** Spawn eggs, weapons and the lute, used through the player's hands. */
class ItemsTest {
    @AfterEach
    void defaults() throws Exception {
        Files.deleteIfExists(TestHost.configFile());
    }

    /**
     * Returns the entity type's registry path without its namespace, which is the form that
     * ownChoice stores.
     */
    private static String id(Entity e) {
        return BuiltInRegistries.ENTITY_TYPE.getKey(e.getType()).getPath();
    }

    @Test
    void everyEggSpawnsItsMobOnTheClickedBlock() throws Exception {
        Launcher host = TestHost.newWorld("minecraft:plains");
        // Eggs with their own item class pick from these types. The shadow rider egg makes a
        // phantom carrying a shadow.
        Map<String, Set<String>> ownChoice = Map.of(
                "wizard_spawn_egg", Set.of("male_wizard", "female_wizard"),
                "healer_spawn_egg", Set.of("male_healer", "female_healer"),
                "vampire_spawn_egg", Set.of("vampire", "male_vampire_villager", "female_vampire_villager"),
                "shadow_rider_spawn_egg", Set.of("phantom"));
        int plain = 0;
        int x = 0;
        // Goes through every registered item and keeps only the mod's spawn eggs. Each egg is used
        // 3 blocks further along x at y 63, so the new mob should stand at y 64.
        for (Item item : BuiltInRegistries.ITEM) {
            ResourceLocation key = BuiltInRegistries.ITEM.getKey(item);
            if (!(item instanceof SpawnEggItem egg) || !key.getNamespace().equals(VillagerPatrols.MODID)) continue;
            Set<Entity> before = new HashSet<>();
            host.level.getAllEntities().forEach(before::add);
            host.execute("give " + key);
            host.execute("use " + (x += 3) + " 63 30");
            List<Entity> added = new ArrayList<>();
            // A new entity is one absent from the snapshot and riding nothing, so a rider such as
            // the shadow is not counted.
            host.level.getAllEntities().forEach(e -> { if (!before.contains(e) && e.getVehicle() == null) added.add(e); });

            assertEquals(1, added.size(), key + " spawns one mob (riders aside)");
            Entity spawned = added.getFirst();
            assertEquals(64.0, spawned.getY(), 1e-6, key + " stands on the clicked block");
            assertTrue(host.player.getMainHandItem().isEmpty(), key + " is used up");
            // An egg of the exact SpawnEggItem class must make its own type. A subclass must make
            // one of its listed choices.
            if (item.getClass() == SpawnEggItem.class) {
                plain++;
                assertEquals(egg.getType(new ItemStack(item)), spawned.getType(), key.toString());
            } else {
                assertTrue(ownChoice.get(key.getPath()).contains(id(spawned)), key + " made " + id(spawned));
            }
            if (spawned instanceof Phantom phantom) {
                assertEquals("shadow", id(phantom.getFirstPassenger()), "the shadow rider sits on its phantom");
            }
        }
        // x grows by 3 per egg, so x / 3 = 28 eggs were used: 24 plain and 4 with their own
        // choice.
        assertEquals(24, plain);
        assertEquals(28, x / 3);
    }

    @Test
    void weaponsHitWithTheirAttributes() throws Exception {
        Launcher host = TestHost.newWorld("minecraft:plains");
        LivingEntity first = MobsTest.spawn(host, "minecraft:zombie", 2, 2);
        LivingEntity second = MobsTest.spawn(host, "minecraft:zombie", 3, 2);
        host.execute("give villagerpatrols:war_axe");
        // One tick lets the held axe's attributes apply, giving an attack speed of 0.9.
        host.tick(1);
        assertEquals(0.9, host.player.getAttributeValue(Attributes.ATTACK_SPEED), 1e-6);
        host.execute("attack " + first.getId());
        // A zombie has 20 health, and the axe deals 1 + 2 + 6 = 9, leaving 11.
        assertEquals(20 - 9, first.getHealth(), 1e-4, "1 + iron 2 + axe 6");
        host.execute("give villagerpatrols:wizard_staff");
        assertEquals(500, host.player.getMainHandItem().getMaxDamage(), "the staff's own durability, not the wood tier's");
        host.tick(1);
        host.execute("attack " + second.getId());
        // The staff deals 1 + 0 + 3 = 4, leaving 16 health, and its durability is 500.
        assertEquals(20 - 4, second.getHealth(), 1e-4, "1 + wood 0 + staff 3");
    }

    /**
     * Counts sounds playing on the client whose path starts with the bard lute prefix.
     */
    private static long lutesPlaying() {
        List<SoundInstance> playing = Minecraft.getInstance().getSoundManager().getPlaying();
        return playing.stream().filter(s -> s.getLocation().getPath().startsWith("item.lute.bard_")).count();
    }

    @Test
    void luteHolderPlaysOnTheClientUntilItStopsHolding() throws Exception {
        Launcher host = TestHost.newWorld("minecraft:plains");
        host.execute("give villagerpatrols:lute");
        // Two ticks after each change give the client time to start or stop the lute sound.
        host.tick(2);
        assertEquals(1, lutesPlaying(), "the player's lute plays");
        host.execute("give minecraft:air");
        host.tick(2);
        assertEquals(0, lutesPlaying(), "putting it away stops it");

        // A mob holding the lute only in its offhand still plays, and discarding the mob stops the
        // sound.
        Mob bard = MobsTest.spawn(host, "villagerpatrols:male_villager", 4, 4);
        bard.setItemSlot(EquipmentSlot.OFFHAND, new ItemStack(ModItems.LUTE.get()));
        host.tick(2);
        assertEquals(1, lutesPlaying(), "a mob's lute in either hand plays");
        bard.discard();
        host.tick(2);
        assertEquals(0, lutesPlaying(), "the music stops when its holder is gone");
    }
}
