/*
 * Drives the game's natural spawner in plains worlds built from a config file that the test writes
 * itself. It checks the mod's spawn rules through two lowest-priority bus listeners. One listener
 * records each mob category's spawner-data list. The other records every placement check of a mod
 * type, both its predicate (default) result and its final result. Running at LOWEST priority, the
 * listeners record results after the handlers at higher priorities have run. world() writes the
 * config, starts the world and clears both records, and the config file is deleted after each
 * test.
 */
package com.renratec.villagerpatrols;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.renratec.villagerpatrols.entity.HumanVindicatorEntity;
import com.renratec.villagerpatrols.entity.ShadowEntity;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.StreamSupport;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.monster.Phantom;
import net.minecraft.world.level.NaturalSpawner;
import net.minecraft.world.level.biome.MobSpawnSettings;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.MobSpawnEvent;
import net.neoforged.neoforge.event.level.LevelEvent;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import standin.Launcher;

/** The host's natural spawner in a plains world, the mod's handlers and predicates as loaded. */
class NaturalSpawnTest {
    /**
     * These are config key stems. only() turns each one into enable<Type>NaturalSpawns and, with
     * its first letter lowered, <type>NaturalSpawnWeight.
     */
    static final String[] TYPES = {"Knight", "EvilKnight", "Orc", "HumanPillager", "HumanWitch", "Elf", "Dwarf", "Bandit",
            "EvilWizard", "Wizard", "Vampire", "Shadow", "ShadowRider"};
    /**
     * Holds the last spawner list seen for each category, since each new event replaces the
     * category's entry.
     */
    static final Map<MobCategory, List<MobSpawnSettings.SpawnerData>> LISTS = new EnumMap<>(MobCategory.class);
    /** Placement checks of the mod's types: [type, predicate result, final result]. */
    static final List<Object[]> CHECKS = new ArrayList<>();

    static {
        // Registered once for the whole class on the global bus. List.copyOf stores an
        // unmodifiable snapshot, so later changes to the event's list do not reach LISTS.
        NeoForge.EVENT_BUS.addListener(EventPriority.LOWEST, (LevelEvent.PotentialSpawns e) ->
                LISTS.put(e.getMobCategory(), List.copyOf(e.getSpawnerDataList())));
        NeoForge.EVENT_BUS.addListener(EventPriority.LOWEST, (MobSpawnEvent.SpawnPlacementCheck e) -> {
            if (BuiltInRegistries.ENTITY_TYPE.getKey(e.getEntityType()).getNamespace().equals(VillagerPatrols.MODID)) {
                // Each record is the entity type, then the predicate's result (a Boolean), then
                // the final Result after the other listeners have run.
                CHECKS.add(new Object[] {e.getEntityType(), e.getDefaultResult(), e.getResult()});
            }
        });
    }

    /** A world whose config has world events and skirmishes off, the given [Spawns] lines and the given spawn delay. */
    static Launcher world(String spawns, int delayMinutes) throws Exception {
        // The parent directories are created first, because Files.writeString fails when they do
        // not exist.
        Files.createDirectories(TestHost.configFile().getParent());
        // For example, spawns "knightNaturalSpawnWeight = 25" becomes a line under [Spawns],
        // between the fixed [Skirmishes] and [Wards] sections.
        Files.writeString(TestHost.configFile(), "[Events]\nenableWorldEvents = false\n[Skirmishes]\nenableSkirmishes = false\n[Spawns]\n"
                + spawns + "\n[Wards]\ninitialSpawnDelayMinutes = " + delayMinutes + "\n");
        Launcher launcher = TestHost.newWorld("minecraft:plains");
        // Keeps the player alive through long runs among the mobs that spawn around them.
        launcher.player.setInvulnerable(true);
        // Cleared after the world has started, so only records from the test's own ticks are kept.
        LISTS.clear();
        CHECKS.clear();
        return launcher;
    }

    /** Only the named config types spawn naturally, each with weight 1000 so that it is picked. */
    static String only(String... enabled) {
        // For example, only("Wizard") writes enableWizardNaturalSpawns = true with
        // wizardNaturalSpawnWeight = 1000, and false for the other twelve stems. contains compares
        // whole strings, so "Wizard" does not also switch on EvilWizard.
        StringBuilder sb = new StringBuilder();
        for (String type : TYPES) {
            boolean on = List.of(enabled).contains(type);
            sb.append("enable").append(type).append("NaturalSpawns = ").append(on).append('\n');
            if (on) sb.append(Character.toLowerCase(type.charAt(0))).append(type.substring(1)).append("NaturalSpawnWeight = 1000\n");
        }
        return sb.toString();
    }

    static List<Entity> entities(Launcher launcher, EntityType<?> type) {
        // Matches on the exact entity type, so subclasses registered under other types are not
        // counted.
        return StreamSupport.stream(launcher.level.getAllEntities().spliterator(), false).filter(e -> e.getType() == type).toList();
    }

    /** Ticks in steps of a second until the condition holds, at most the given number of ticks. */
    static void tickUntil(Launcher launcher, java.util.function.BooleanSupplier condition, int maxTicks) {
        // The condition is checked before each step, so nothing is ticked if it already holds.
        // With maxTicks 6000 there are at most 300 steps of 20 ticks.
        for (int t = 0; t < maxTicks && !condition.getAsBoolean(); t += 20) {
            launcher.tick(20);
        }
    }

    @AfterEach
    void restoreDefaults() throws Exception {
        Files.deleteIfExists(TestHost.configFile());
    }

    @Test
    void potentialSpawnWeightsComeFromConfig() throws Exception {
        Launcher launcher = world("knightNaturalSpawnWeight = 25\nenableShadowNaturalSpawns = false", 0);
        // Ticks one full spawner interval so that the potential-spawns lists are gathered before
        // they are read.
        launcher.tick(NaturalSpawner.INTERVAL);

        List<MobSpawnSettings.SpawnerData> monsters = LISTS.get(MobCategory.MONSTER);
        MobSpawnSettings.SpawnerData knight = monsters.stream().filter(d -> d.type == ModEntities.KNIGHT.get()).findFirst().orElseThrow();
        assertEquals(25, knight.getWeight().asInt());
        assertEquals(1, knight.maxCount);
        assertTrue(monsters.stream().noneMatch(d -> d.type == ModEntities.SHADOW.get()), "switched-off type goes");
        // No evil knight line was written to the config, so 4 is the weight used when that key is
        // absent.
        assertEquals(4, monsters.stream().filter(d -> d.type == ModEntities.EVIL_KNIGHT.get()).findFirst().orElseThrow().getWeight().asInt());
        assertTrue(monsters.stream().anyMatch(d -> d.type == EntityType.ZOMBIE), "other mods' entries stay");
    }

    @Test
    void sessionDelayFailsEveryPlacementUntilItEnds() throws Exception {
        // A delay of 2 minutes is 2400 ticks, longer than the 1200 ticked, so every check must
        // fail. With a delay of 0, at least one check must pass.
        for (int delay : new int[] {2, 0}) {
            Launcher launcher = world(only("EvilWizard"), delay);
            launcher.tick(1200);
            assertFalse(CHECKS.isEmpty());
            boolean anyPassed = CHECKS.stream().anyMatch(c -> c[2] != MobSpawnEvent.SpawnPlacementCheck.Result.FAIL);
            assertEquals(delay == 0, anyPassed, "delay " + delay);
        }
    }

    @Test
    void blockLightWardAndSlabSupportFailPlacementsThePredicateAllowed() throws Exception {
        for (String setup : new String[] {"light", "ward", "slab"}) {
            Launcher launcher = world(only("EvilWizard"), 0);
            switch (setup) {
                case "light" -> {
                    // Places glowstone every 8 blocks from -56 to 56 on both axes, a grid of 15 by
                    // 15 blocks at y 63.
                    for (int x = -56; x <= 56; x += 8) {
                        for (int z = -56; z <= 56; z += 8) launcher.level.setBlock(new BlockPos(x, 63, z), Blocks.GLOWSTONE.defaultBlockState(), 3);
                    }
                }
                case "ward" -> {
                    launcher.execute("give villagerpatrols:ward_banner");
                    // The banner is placed at the origin, the same centre that the other two
                    // setups use.
                    launcher.execute("use 0 63 0");
                }
                default -> {
                    for (int x = -50; x <= 50; x++) {
                        for (int z = -50; z <= 50; z++) {
                            // Puts a slab at y 64 on every column of the square except a disc of
                            // radius 23 around the origin. For example, (23, 0) gets a slab
                            // because 529 >= 529, while (22, 0) does not.
                            if (x * x + z * z >= 23 * 23) launcher.level.setBlock(new BlockPos(x, 64, z), Blocks.STONE_SLAB.defaultBlockState(), 3);
                        }
                    }
                }
            }
            launcher.tick(1200);
            // Only the checks that the predicate allowed are kept, and each of these must then
            // fail in the end.
            List<Object[]> allowed = CHECKS.stream().filter(c -> (Boolean) c[1]).toList();
            assertFalse(allowed.isEmpty(), setup);
            assertTrue(allowed.stream().allMatch(c -> c[2] == MobSpawnEvent.SpawnPlacementCheck.Result.FAIL), setup);
            assertTrue(entities(launcher, ModEntities.EVIL_WIZARD.get()).isEmpty(), setup);
        }
    }

    @Test
    void passRollFailsSomeBanditPlacementsThatPassedEveryOtherCheck() throws Exception {
        Launcher launcher = world(only("Bandit"), 0);
        // Day time 14000 is night in the day cycle.
        launcher.level.setDayTime(14000);
        Set<Boolean> results = Set.of();
        // Runs at most 60 steps of 100 ticks and stops once the allowed checks have shown both a
        // failed and a passed outcome.
        for (int i = 0; i < 60 && results.size() < 2; i++) {
            launcher.tick(100);
            results = CHECKS.stream().filter(c -> (Boolean) c[1]).map(c -> c[2] == MobSpawnEvent.SpawnPlacementCheck.Result.FAIL).collect(Collectors.toSet());
        }
        assertEquals(Set.of(true, false), results, "about one in five allowed bandit placements fails the roll");
    }

    @Test
    void naturalWizardIsReplacedByEitherGender() throws Exception {
        Launcher launcher = world(only("Wizard"), 0);
        tickUntil(launcher, () -> !entities(launcher, ModEntities.MALE_WIZARD.get()).isEmpty()
                && !entities(launcher, ModEntities.FEMALE_WIZARD.get()).isEmpty(), 6000);
        assertFalse(entities(launcher, ModEntities.MALE_WIZARD.get()).isEmpty());
        List<Entity> females = entities(launcher, ModEntities.FEMALE_WIZARD.get());
        assertFalse(females.isEmpty());
        // Only the female wizards are checked for the stored skin key.
        assertTrue(females.stream().allMatch(e -> e.getPersistentData().contains("villagerpatrols_skin")));
    }

    @Test
    void naturalShadowRiderBecomesAPhantomWithAShadow() throws Exception {
        Launcher launcher = world(only("ShadowRider"), 0); // by its own switch, with shadows off
        launcher.level.setDayTime(14000);
        tickUntil(launcher, () -> !entities(launcher, EntityType.PHANTOM).isEmpty(), 6000);
        List<Entity> phantoms = entities(launcher, EntityType.PHANTOM);
        assertFalse(phantoms.isEmpty());
        assertTrue(phantoms.stream().allMatch(p -> p instanceof Phantom && p.getFirstPassenger() instanceof ShadowEntity));
        // No entity of the SHADOW_RIDER_SPAWN type may be left in the world.
        assertTrue(entities(launcher, ModEntities.SHADOW_RIDER_SPAWN.get()).isEmpty());
    }

    @Test
    void naturalVampiresAreHalfReplacedByVampireVillagers() throws Exception {
        Launcher launcher = world(only("Vampire"), 0);
        launcher.level.setDayTime(14000);
        tickUntil(launcher, () -> !entities(launcher, ModEntities.VAMPIRE.get()).isEmpty()
                && entities(launcher, ModEntities.MALE_VAMPIRE_VILLAGER.get()).size()
                + entities(launcher, ModEntities.FEMALE_VAMPIRE_VILLAGER.get()).size() > 0, 6000);
        assertFalse(entities(launcher, ModEntities.VAMPIRE.get()).isEmpty());
        assertFalse(entities(launcher, ModEntities.MALE_VAMPIRE_VILLAGER.get()).size()
                + entities(launcher, ModEntities.FEMALE_VAMPIRE_VILLAGER.get()).size() == 0);
    }

    @Test
    void naturalKnightEvilKnightAndIllagerLeadPatrols() throws Exception {
        for (String type : new String[] {"Knight", "EvilKnight", "HumanPillager"}) {
            Launcher launcher = world(only(type), 0);
            launcher.level.setDayTime(14000);
            launcher.tick(600);
            // Maps each config stem to the group type written on its patrol members.
            String groupType = type.equals("HumanPillager") ? "illager_patrol" : type.equals("Knight") ? "knight_patrol" : "evil_knight_patrol";
            // Groups the members by group id, so each map value is one patrol.
            Map<String, List<Entity>> groups = StreamSupport.stream(launcher.level.getAllEntities().spliterator(), false)
                    .filter(e -> groupType.equals(e.getPersistentData().getString("villagerpatrols_group_type")))
                    .collect(Collectors.groupingBy(e -> e.getPersistentData().getString("villagerpatrols_group_id")));
            assertFalse(groups.isEmpty(), type);
            for (List<Entity> group : groups.values()) {
                // A human pillager patrol may have 4 to 8 members, and a knight or evil knight
                // patrol 4 to 10.
                int max = type.equals("HumanPillager") ? 8 : 10;
                assertTrue(group.size() >= 4 && group.size() <= max, type + " patrol of " + group.size());
                Set<String> roles = group.stream().map(e -> e.getPersistentData().getString("villagerpatrols_group_role")).collect(Collectors.toSet());
                if (type.equals("HumanPillager")) {
                    assertTrue(group.stream().anyMatch(e -> e instanceof HumanVindicatorEntity
                            && "leader".equals(e.getPersistentData().getString("villagerpatrols_group_role"))), roles.toString());
                } else {
                    assertTrue(roles.contains("soldier"), roles.toString());
                }
            }
        }
    }
}
