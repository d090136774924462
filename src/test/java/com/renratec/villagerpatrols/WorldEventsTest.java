/*
 * Tests the mod's world-event scheduler through a running host world. world() writes a config that
 * enables one named event or skirmish, fixes the attempt delay at 100 ticks, turns off natural
 * spawns and the start delays, and applies any override lines. It then starts a fresh world. Tests
 * tick the level and find groups by the persistent group-type tag, which is the snake-cased event
 * name plus "_world_event". The parameterised test spawns each event in a fitting biome and then
 * checks some events' controllers. Further tests cover weight zero, session delay, success
 * cooldown, a stationary player, and cleanup. VillageGuardsTest reuses world().
 */
package com.renratec.villagerpatrols;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import com.renratec.villagerpatrols.entity.AbstractKnightEntity;
import com.renratec.villagerpatrols.entity.FemaleVillagerEntity;
import com.renratec.villagerpatrols.entity.MaleVillagerEntity;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.npc.WanderingTrader;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;
import standin.Launcher;

/** The world-event scheduler run by the host's level ticks, each event enabled alone in its biome. */
class WorldEventsTest {
    /**
     * Each name becomes the config key enable<Name>WorldEvent. Every world writes all of these
     * keys, and at most one of them is true.
     */
    static final String[] EVENTS = {"TravelerGroup", "ArmedTravelerGroup", "TravelerFamily", "LoneDesertTraveler", "LoneIceTraveler",
            "MountedVillager", "MountedKnight", "MountedEvilKnight", "MountedIllager", "MountedRavagerIllager", "MountedCamelVillager",
            "CampingVillagers", "Bard", "FishingVillager", "VillagerMiner", "ShepherdMovingAnimals", "ShepherdDonkeyTraveler",
            "DesertCamelTraveler", "Healer", "WanderingTraderMeeting", "EvilKnightPrisoners", "HumanWitch", "ZombieHorde"};
    /**
     * Each name becomes the key enable<Name>Skirmish and is written the same way as EVENTS.
     */
    static final String[] SKIRMISHES = {"KnightIllager", "KnightEvilKnight", "KnightZombie", "VillagerIllager", "VillagerZombie",
            "VillagerSpider", "KnightOrc", "ElfOrc", "DwarfOrc", "EvilKnightOrc", "KnightBandit", "VillagerBandit", "EvilKnightElf",
            "EvilKnightDwarf", "WizardEvilWizard", "VillagerOrc"};

    /**
     * A world whose config enables only the given event or skirmish (e.g. "BardWorldEvent"), without the session delay and the
     * mod's natural spawns, plus the given "Section|key = value" lines.
     */
    static Launcher world(String biome, String enabled, String... extra) throws Exception {
        StringBuilder events = new StringBuilder("[Events]\n");
        StringBuilder skirmishes = new StringBuilder("[Skirmishes]\n");
        // The Wards section starts with both start delays at zero. An override line can replace
        // them, as the session-delay test does.
        StringBuilder wards = new StringBuilder("[Wards]\ninitialSpawnDelayMinutes = 0\ninitialWorldEventAndSkirmishDelayMinutes = 0\n");
        // For enabled "BardWorldEvent", only enableBardWorldEvent is written as true. A value such
        // as "none" writes every key as false.
        for (String name : EVENTS) events.append("enable").append(name).append("WorldEvent = ").append(enabled.equals(name + "WorldEvent")).append('\n');
        for (String name : SKIRMISHES) skirmishes.append("enable").append(name).append("Skirmish = ").append(enabled.equals(name + "Skirmish")).append('\n');
        for (String line : extra) {
            String[] parts = line.split("\\|");
            // A section name other than Events or Skirmishes falls to the Wards section, so
            // "Wards|..." lines land there.
            StringBuilder section = parts[0].equals("Events") ? events : parts[0].equals("Skirmishes") ? skirmishes : wards;
            // The key is the text before the first space plus " = ". For example,
            // "Events|worldEventMinPlayerDistance = 8" gives "worldEventMinPlayerDistance = ".
            String key = parts[1].split(" ")[0] + " = ";
            int at = section.indexOf(key);
            // If the key is already there, its whole line is cut, newline included, before the new
            // line is appended. An override therefore replaces the key instead of writing it
            // twice.
            if (at >= 0) section.delete(at, section.indexOf("\n", at) + 1);
            section.append(parts[1]).append('\n');
        }
        // The config folder does not exist until something creates it, so it is created before the
        // first write.
        Files.createDirectories(TestHost.configFile().getParent());
        // Sections are written in the order Events, Skirmishes, Spawns, Wards. Setting the attempt
        // delay min and max to 100 makes each scheduler try every 100 ticks.
        Files.writeString(TestHost.configFile(), events + "worldEventAttemptDelayMinTicks = 100\nworldEventAttemptDelayMaxTicks = 100\n"
                + skirmishes + "skirmishAttemptDelayMinTicks = 100\nskirmishAttemptDelayMaxTicks = 100\n[Spawns]\nenableNaturalSpawns = false\n" + wards);
        Launcher launcher = TestHost.newWorld(biome);
        // An invulnerable player survives hostile groups during the long tick runs, and those runs
        // keep going.
        launcher.player.setInvulnerable(true);
        return launcher;
    }

    /** Living entities of the level whose persistent group type is the given one. */
    static List<Entity> members(Launcher launcher, String groupType) {
        List<Entity> found = new ArrayList<>();
        for (Entity entity : launcher.level.getAllEntities()) {
            // Entities without the tag read as "", which matches no real group type.
            if (!entity.isRemoved() && groupType.equals(entity.getPersistentData().getString("villagerpatrols_group_type"))) found.add(entity);
        }
        return found;
    }

    /** Ticks in steps of 10 until a member of the group type is there (at most maxTicks); returns the members. */
    static List<Entity> tickUntil(Launcher launcher, String groupType, int maxTicks) {
        // The check runs before each step, so the method returns without ticking if a member
        // already exists. Otherwise it ticks in steps of 10 until maxTicks is reached.
        for (int ticks = 0; ticks < maxTicks && members(launcher, groupType).isEmpty(); ticks += 10) launcher.tick(10);
        return members(launcher, groupType);
    }

    /** Ticks in steps of 10 while the condition holds (at most maxTicks). */
    static void tickWhile(Launcher launcher, BooleanSupplier condition, int maxTicks) {
        // Checks the condition before each 10-tick step, so a condition that is already false
        // costs no ticks.
        for (int ticks = 0; ticks < maxTicks && condition.getAsBoolean(); ticks += 10) launcher.tick(10);
    }

    static String snake(String camel) {
        // Adds an underscore where a lower-case letter meets a capital, then lower-cases
        // everything: "ShepherdDonkeyTraveler" becomes "shepherd_donkey_traveler".
        return camel.replaceAll("([a-z])([A-Z])", "$1_$2").toLowerCase();
    }

    @AfterEach
    void restoreDefaults() throws Exception {
        Files.deleteIfExists(TestHost.configFile());
    }

    @ParameterizedTest
    @CsvSource({"TravelerGroup,minecraft:plains,1", "ArmedTravelerGroup,minecraft:plains,1", "TravelerFamily,minecraft:plains,2",
            "LoneDesertTraveler,minecraft:desert,1", "LoneIceTraveler,minecraft:snowy_plains,1", "MountedVillager,minecraft:plains,2",
            "MountedKnight,minecraft:plains,2", "MountedEvilKnight,minecraft:plains,2", "MountedIllager,minecraft:plains,4",
            "MountedRavagerIllager,minecraft:plains,4", "MountedCamelVillager,minecraft:desert,2", "CampingVillagers,minecraft:plains,1",
            "Bard,minecraft:plains,1", "FishingVillager,minecraft:plains,1", "VillagerMiner,minecraft:plains,1",
            "ShepherdMovingAnimals,minecraft:plains,3", "ShepherdDonkeyTraveler,minecraft:plains,2", "DesertCamelTraveler,minecraft:desert,2",
            "Healer,minecraft:plains,1", "WanderingTraderMeeting,minecraft:plains,2", "EvilKnightPrisoners,minecraft:plains,5",
            "HumanWitch,minecraft:swamp,1", "ZombieHorde,minecraft:plains,6"})
    void eventEnabledAloneSpawnsItsGroup(String event, String biome, int minMembers) throws Exception {
        // A player distance of 8 to 18 blocks keeps the spawn close to the player.
        Launcher launcher = world(biome, event + "WorldEvent", "Events|worldEventMinPlayerDistance = 8", "Events|worldEventMaxPlayerDistance = 18");
        switch (event) {
            // Day time 14000 falls at night.
            case "ZombieHorde" -> launcher.level.setDayTime(14000);
            // water strips every 5 blocks for the fisher, a dug-out room under the player for the miner
            case "FishingVillager" -> {
                // Water strips at y 63 on every fifth x from -25 to 25 (11 strips), each running
                // 51 blocks along z.
                for (int x = -25; x <= 25; x += 5) for (int z = -25; z <= 25; z++) launcher.execute("setblock " + x + " 63 " + z + " minecraft:water");
            }
            case "VillagerMiner" -> {
                // Clears a 9 by 9 room two blocks high, at y 54 and 55, under the player.
                for (int x = -4; x <= 4; x++) for (int z = -4; z <= 4; z++) for (int y = 54; y <= 55; y++) launcher.execute("setblock " + x + " " + y + " " + z + " minecraft:air");
            }
            default -> { }
        }
        String groupType = snake(event) + "_world_event";

        // Up to 1500 ticks, which is room for about 15 attempts at the 100-tick delay.
        List<Entity> members = tickUntil(launcher, groupType, 1500);

        assertTrue(members.size() >= minMembers, groupType + ": " + members);
        // Every member found carries the same group id, so one spawn made the whole group.
        assertEquals(1, members.stream().map(e -> e.getPersistentData().getString("villagerpatrols_group_id")).distinct().count(), "one group");
        for (Entity member : members) {
            assertTrue(member.getPersistentData().getBoolean("villagerpatrols_event_entity"), member.toString());
            assertFalse(member.getPersistentData().getString("villagerpatrols_group_role").isEmpty(), member.toString());
        }
        // Checks every entity in the level: any group-type tag must belong to the enabled event.
        for (Entity entity : launcher.level.getAllEntities()) {
            String type = entity.getPersistentData().getString("villagerpatrols_group_type");
            assertTrue(type.isEmpty() || type.equals(groupType), "only the enabled event: " + type);
        }
        controllerRuns(event, launcher, members);
    }

    /** The sampled events' controllers at work on the spawned group. */
    private static void controllerRuns(String event, Launcher launcher, List<Entity> members) {
        // Takes the first member that is not a wandering trader and treats it as a Mob.
        Mob first = (Mob) members.stream().filter(e -> !(e instanceof WanderingTrader)).findFirst().orElseThrow();
        switch (event) {
            case "Bard", "FishingVillager", "WanderingTraderMeeting" -> { // back to its anchor, its lute or rod in hand again
                // The anchor is the member's position now. It is then stripped of its held item
                // and moved 7 blocks away, and has at most 400 ticks to come back within 5 blocks
                // holding the same item type.
                Vec3 anchor = first.position();
                ItemStack held = first.getMainHandItem();
                first.setItemSlot(EquipmentSlot.MAINHAND, ItemStack.EMPTY);
                first.teleportTo(anchor.x, anchor.y, anchor.z + 7);
                tickWhile(launcher, () -> first.position().distanceTo(anchor) > 5, 400);
                assertTrue(first.position().distanceTo(anchor) <= 5, event + " returns to its anchor: " + first);
                assertEquals(held.getItem(), first.getMainHandItem().getItem());
            }
            case "MountedVillager", "MountedKnight", "MountedEvilKnight", "MountedIllager", "MountedCamelVillager" -> {
                // Takes the first member that is riding, dismounts it, and gives it at most 100
                // ticks to be seated again.
                Entity rider = members.stream().filter(Entity::isPassenger).findFirst().orElseThrow();
                rider.stopRiding();
                tickWhile(launcher, () -> !rider.isPassenger(), 100);
                assertTrue(rider.isPassenger(), "the rider is seated again");
            }
            case "VillagerMiner" -> {
                BlockPos at = first.blockPosition();
                // Counts the non-air blocks around the miner's current position, then ticks for at
                // most 1500 ticks until that count drops.
                int solid = solid(launcher, at);
                tickWhile(launcher, () -> solid(launcher, at) == solid, 1500);
                assertTrue(solid(launcher, at) < solid, "the miner breaks a block");
            }
            case "EvilKnightPrisoners" -> {
                // Every member that is not a knight is treated as a prisoner. They must be
                // restrained while the knights live, and freed within 100 ticks after the knights
                // are discarded.
                List<Entity> prisoners = members.stream().filter(e -> !(e instanceof AbstractKnightEntity)).toList();
                assertTrue(prisoners.stream().allMatch(WorldEventsTest::restrained), "restrained while the knights are near");
                members.stream().filter(e -> e instanceof AbstractKnightEntity).forEach(Entity::discard);
                tickWhile(launcher, () -> prisoners.stream().anyMatch(WorldEventsTest::restrained), 100);
                assertTrue(prisoners.stream().noneMatch(WorldEventsTest::restrained), "released without their knights");
            }
            case "ShepherdMovingAnimals" -> {
                // The leader is found by the role "shepherd_leader". It must move at least 12
                // blocks from where it started within 800 ticks.
                Entity leader = members.stream().filter(e -> e.getPersistentData().getString("villagerpatrols_group_role").equals("shepherd_leader"))
                        .findFirst().orElseThrow();
                Vec3 start = leader.position();
                tickWhile(launcher, () -> leader.position().distanceTo(start) < 12, 800);
                assertTrue(leader.position().distanceTo(start) >= 12, "the shepherd leads his flock away");
            }
            default -> { }
        }
    }

    /**
     * Counts the non-air blocks in a 15 by 9 by 15 box (2025 positions) centred on the given
     * position.
     */
    private static int solid(Launcher launcher, BlockPos at) {
        int count = 0;
        for (int x = -7; x <= 7; x++) for (int y = -4; y <= 4; y++) for (int z = -7; z <= 7; z++) if (!launcher.level.getBlockState(at.offset(x, y, z)).isAir()) count++;
        return count;
    }

    private static boolean restrained(Entity e) {
        // Any entity that is not a male villager is cast to the female villager type, so each
        // prisoner must be one of these two.
        return e instanceof MaleVillagerEntity male ? male.isPrisonerRestrained() : ((FemaleVillagerEntity) e).isPrisonerRestrained();
    }

    @Test
    void eventWithWeightZeroIsNeverChosen() throws Exception {
        // Bard and TravelerGroup are both enabled, but the traveler group has weight 0. The
        // 100-tick success cooldown lets many attempts run in 3000 ticks.
        Launcher launcher = world("minecraft:plains", "BardWorldEvent", "Events|enableTravelerGroupWorldEvent = true",
                "Events|travelerGroupWorldEventWeight = 0", "Events|worldEventSuccessCooldownMinTicks = 100", "Events|worldEventSuccessCooldownMaxTicks = 100");
        launcher.tick(3000);
        // Exactly one bard, since a second bard near the first is blocked (see the cooldown test).
        // The real check is that no traveler group appears.
        assertEquals(1, members(launcher, "bard_world_event").size());
        assertTrue(members(launcher, "traveler_group_world_event").isEmpty(), "weight 0: never chosen");
    }

    @Test
    void sessionDelayThenSuccessCooldownSpaceTheAttempts() throws Exception {
        // A one-minute session delay is 1200 ticks, so the first attempt comes between tick 1190
        // and tick 1210. The success cooldown is then fixed at 2000 ticks.
        Launcher launcher = world("minecraft:plains", "BardWorldEvent", "Wards|initialWorldEventAndSkirmishDelayMinutes = 1",
                "Events|worldEventSuccessCooldownMinTicks = 2000", "Events|worldEventSuccessCooldownMaxTicks = 2000");
        launcher.tick(1190);
        assertTrue(members(launcher, "bard_world_event").isEmpty(), "nothing during the session delay");
        launcher.tick(20);
        List<Entity> first = members(launcher, "bard_world_event");
        assertEquals(1, first.size());
        // The spawn time is the game time the mod stored on the bard, used as the start of the
        // cooldown.
        long spawnTime = first.getFirst().getPersistentData().getLong("villagerpatrols_event_spawn_time");
        // The player goes where the first bard does not block a second one (same type within 160 blocks).
        launcher.execute("tp 400 64 0");
        // Ticks until 10 ticks before spawnTime + 2000. Twenty more ticks then move past the end
        // of the cooldown.
        launcher.tick((int) (spawnTime + 1990 - launcher.level.getGameTime()));
        assertEquals(1, members(launcher, "bard_world_event").size(), "no attempt during the success cooldown");
        launcher.tick(20);
        assertEquals(2, members(launcher, "bard_world_event").size(), "the next attempt after the cooldown");
    }

    @Test
    void playerStayingInOnePlaceGetsNoEventsUntilHeMoves() throws Exception {
        // The 6100-tick success cooldown is longer than the 6000 ticks a player may stay put
        // before events are blocked. Once the cooldown ends, only the player's standing still
        // holds events back.
        Launcher launcher = world("minecraft:plains", "BardWorldEvent",
                "Events|worldEventSuccessCooldownMinTicks = 6100", "Events|worldEventSuccessCooldownMaxTicks = 6100");
        List<Entity> first = tickUntil(launcher, "bard_world_event", 100);
        assertEquals(1, first.size());
        first.getFirst().discard();
        // After 6300 ticks the cooldown, which began near the first spawn, has run out, and only
        // the stationary rule is left.
        launcher.tick(6300);
        assertTrue(members(launcher, "bard_world_event").isEmpty(), "stationary for 6000 ticks: blocked");
        // Moving 60 blocks is more than the 48 blocks needed to count as having moved.
        launcher.execute("tp 60 64 0");
        launcher.tick(150);
        assertEquals(1, members(launcher, "bard_world_event").size(), "moved beyond 48 blocks: events again");
    }

    @Test
    void cleanupRemovesOldGroupsFarFromPlayersAndBrokenGroupsAtOnce() throws Exception {
        Launcher launcher = world("minecraft:plains", "BardWorldEvent");
        Mob bard = (Mob) tickUntil(launcher, "bard_world_event", 100).getFirst();
        bard.setPersistenceRequired(); // only the mod's cleanup may remove it
        // At 1000 blocks no player is within 128 blocks of the bard.
        launcher.execute("tp 1000 64 0");
        launcher.tick(2000);
        // The bard spawned up to 100 ticks before the teleport, so it is about 2000 to 2100 ticks
        // old here, under the 2400-tick limit.
        assertFalse(bard.isRemoved(), "younger than 2400 ticks: kept");
        launcher.tick(800);
        // Now about 2800 to 2900 ticks old and past the limit, so the cleanup has removed it.
        assertTrue(bard.isRemoved(), "2400 ticks old, no player within 128: removed");

        // Builds a new world for the second case. The old launcher reference is replaced because
        // newWorld quits the running world.
        launcher = world("minecraft:plains", "ShepherdDonkeyTravelerWorldEvent");
        List<Entity> group = tickUntil(launcher, "shepherd_donkey_traveler_world_event", 500);
        // The leader is the first member that is not a donkey. Every other member is discarded to
        // break the group.
        Entity leader = group.stream().filter(e -> !(e instanceof net.minecraft.world.entity.animal.horse.Donkey)).findFirst().orElseThrow();
        group.stream().filter(e -> e != leader).forEach(Entity::discard);
        launcher.tick(250);
        // Within 250 ticks, with the player still near, the broken group is kept.
        assertFalse(leader.isRemoved(), "a player is near: kept");
        launcher.execute("tp 1000 64 0");
        launcher.tick(250);
        // After the player leaves, the leader is gone within 250 ticks, far short of the 2400-tick
        // age limit. The message lists any members still left.
        assertTrue(leader.isRemoved(), "leader without its donkey is broken: removed before 2400 ticks: "
                + members(launcher, "shepherd_donkey_traveler_world_event").stream().map(Entity::toString).collect(Collectors.joining()));
    }
}
