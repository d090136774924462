/*
 * Builds worlds through the WorldEventsTest helpers with a single skirmish switched on, then ticks
 * until its members appear. The members are checked three ways: by the side suffix of their group
 * id, by their entity type path, and by both sides taking damage. The second test ticks to just
 * before and just after the session delay ends, and also checks that no skirmish starts on
 * peaceful difficulty. The config file the helpers write is deleted after each test.
 */
package com.renratec.villagerpatrols;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.Difficulty;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;
import standin.Launcher;

/** The skirmish scheduler run by the host's level ticks, each skirmish enabled alone; the two sides fight by their own AI. */
class SkirmishesTest {
    @AfterEach
    void restoreDefaults() throws Exception {
        Files.deleteIfExists(TestHost.configFile());
    }

    @ParameterizedTest
    @ValueSource(strings = {"KnightIllager", "KnightEvilKnight", "KnightZombie", "VillagerIllager", "VillagerZombie", "VillagerSpider",
            "KnightOrc", "ElfOrc", "DwarfOrc", "EvilKnightOrc", "KnightBandit", "VillagerBandit", "EvilKnightElf", "EvilKnightDwarf",
            "WizardEvilWizard", "VillagerOrc"})
    void skirmishEnabledAloneSpawnsTwoSidesThatFight(String skirmish) throws Exception {
        Launcher launcher = WorldEventsTest.world("minecraft:plains", skirmish + "Skirmish");
        // Zombie skirmishes run at night time (14000).
        if (skirmish.contains("Zombie")) launcher.level.setDayTime(14000);
        // Matches the literal used further down, where VillagerBanditSkirmish gives
        // villager_bandit_skirmish.
        String groupType = WorldEventsTest.snake(skirmish) + "_skirmish";

        List<Entity> members = WorldEventsTest.tickUntil(launcher, groupType, 1000);

        // The greedy pattern strips everything up to the last colon in the group id, so an id
        // ending in ":enemy" leaves "enemy".
        Set<String> sides = members.stream().map(e -> e.getPersistentData().getString("villagerpatrols_group_id").replaceAll(".*:", ""))
                .collect(Collectors.toSet());
        assertEquals(Set.of("friendly", "enemy"), sides, groupType + ": " + members);
        // At least ten members in total are needed across both sides.
        assertTrue(members.size() >= 10, groupType + ": " + members.size());
        // Each side is of the kind the skirmish is named for, e.g. VillagerZombie: villagers against zombies.
        String friendly = skirmish.startsWith("EvilKnight") ? "EvilKnight" : skirmish.replaceAll("^([A-Z][a-z]+).*", "$1");
        String enemy = skirmish.substring(friendly.length());
        for (Entity member : members) {
            boolean friendlySide = member.getPersistentData().getString("villagerpatrols_group_id").endsWith(":friendly");
            // The kind "illager" is replaced by "human_", so it matches type paths such as
            // human_vindicator.
            String kind = WorldEventsTest.snake(friendlySide ? friendly : enemy).replaceAll("^illager$", "human_");
            String path = BuiltInRegistries.ENTITY_TYPE.getKey(member.getType()).getPath();
            assertTrue(path.contains(kind), groupType + ": " + path + " on the " + (friendlySide ? "friendly" : "enemy") + " side");
        }
        // Both sides fight: each has a member hurt (or killed).
        BooleanSupplier bothHurt = () -> Stream.of(":friendly", ":enemy").allMatch(side -> members.stream().anyMatch(e ->
                e.getPersistentData().getString("villagerpatrols_group_id").endsWith(side) && ((LivingEntity) e).getHealth() < ((LivingEntity) e).getMaxHealth()));
        // Ticks for at most 1200 ticks, stopping as soon as both sides have a hurt member.
        WorldEventsTest.tickWhile(launcher, () -> !bothHurt.getAsBoolean(), 1200);
        assertTrue(bothHurt.getAsBoolean(), groupType + ": a side was not hurt");
    }

    @Test
    void skirmishesWaitForTheSessionDelayAndNeverStartOnPeaceful() throws Exception {
        Launcher launcher = WorldEventsTest.world("minecraft:plains", "VillagerBanditSkirmish", "Wards|initialWorldEventAndSkirmishDelayMinutes = 1");
        // One minute is 1200 ticks. After 1190 ticks the delay has not ended; the next 20 ticks
        // carry it past the end.
        launcher.tick(1190);
        assertTrue(WorldEventsTest.members(launcher, "villager_bandit_skirmish").isEmpty(), "nothing during the session delay");
        launcher.tick(20);
        assertTrue(!WorldEventsTest.members(launcher, "villager_bandit_skirmish").isEmpty(), "the first attempt after the delay");

        launcher = WorldEventsTest.world("minecraft:plains", "VillagerBanditSkirmish");
        // Passing true forces the difficulty to peaceful.
        launcher.server.setDifficulty(Difficulty.PEACEFUL, true);
        launcher.tick(300);
        assertTrue(WorldEventsTest.members(launcher, "villager_bandit_skirmish").isEmpty(), "none on peaceful");
    }
}
