/*
 * Checks that, with slimpatch present, the mod's natural wizard and vampire spawns and its
 * traveler family event produce slimpatch FamilyVillager entities, not the mod's own villager
 * types. Each test builds a world through the Launcher, ticks it, then reads the result back
 * through slimVillagers. The config file at TestHost.configFile() is state shared across tests, so
 * it is deleted after each one.
 */
package com.renratec.villagerpatrols;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.renratec.slimpatch.entity.FamilyVillager;
import com.renratec.slimpatch.entity.VillagerCommandState;
import com.renratec.villagerpatrols.entity.VampireEntitySupport;
import com.renratec.villagerpatrols.entity.WizardEntitySupport;
import java.nio.file.Files;
import java.util.List;
import java.util.stream.StreamSupport;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.entity.Mob;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import standin.Launcher;

/** With slimpatch loaded, the mod's villager jobs take slimpatch's villager types. */
class CompanionSlimPatchTest {
    /**
     * Walks every entity in the launcher's level and keeps the FamilyVillager instances whose
     * registered entity type id has the namespace "slimpatch". A FamilyVillager registered under
     * another namespace is left out. The list keeps the level's iteration order.
     */
    static List<FamilyVillager> slimVillagers(Launcher launcher) {
        return StreamSupport.stream(launcher.level.getAllEntities().spliterator(), false)
                .filter(e -> e instanceof FamilyVillager && "slimpatch".equals(BuiltInRegistries.ENTITY_TYPE.getKey(e.getType()).getNamespace())).map(e -> (FamilyVillager) e).toList();
    }

    /**
     * Removes any config a test wrote so the next test starts on defaults. deleteIfExists lets
     * tests that wrote none pass through quietly.
     */
    @AfterEach
    void restoreDefaults() throws Exception {
        Files.deleteIfExists(TestHost.configFile());
    }

    @Test
    void naturalWizardsAndVampireVillagersAreSlimpatchVillagers() throws Exception {
        Launcher launcher = NaturalSpawnTest.world(NaturalSpawnTest.only("Wizard"), 0);
        // 1200 ticks is one minute at 20 ticks a second, which gives natural spawning time to run.
        launcher.tick(1200);
        List<FamilyVillager> wizards = slimVillagers(launcher);
        assertFalse(wizards.isEmpty());
        assertTrue(wizards.stream().allMatch(WizardEntitySupport::isWizardVillager));
        assertTrue(wizards.stream().allMatch(v -> v.getMainHandItem().is(ModItems.WIZARD_STAFF.get())));
        // The mod's own male wizard type must be absent, so every wizard that appeared came out as
        // a slimpatch villager.
        assertTrue(NaturalSpawnTest.entities(launcher, ModEntities.MALE_WIZARD.get()).isEmpty());

        launcher = NaturalSpawnTest.world(NaturalSpawnTest.only("Vampire"), 0);
        // 14000 puts the day cycle at night before ticking.
        launcher.level.setDayTime(14000);
        launcher.tick(1200);
        List<FamilyVillager> vampires = slimVillagers(launcher);
        assertFalse(vampires.isEmpty());
        assertTrue(vampires.stream().allMatch(VampireEntitySupport::isVampireVillager));
    }

    @Test
    void travelerFamilyIsMarriedAndDetachesOnFollow() throws Exception {
        Files.createDirectories(TestHost.configFile().getParent());
        // Setting the minimum and maximum attempt delays both to 100 fixes the world event attempt
        // interval at 100 ticks.
        StringBuilder events = new StringBuilder("[Events]\nworldEventAttemptDelayMinTicks = 100\nworldEventAttemptDelayMaxTicks = 100\n");
        // Every listed world event is disabled. The traveler family event is not on the list, so
        // it is the only event left able to fire.
        for (String event : new String[] {"TravelerGroup", "ArmedTravelerGroup", "LoneDesertTraveler", "LoneIceTraveler", "MountedVillager",
                "MountedKnight", "MountedEvilKnight", "MountedIllager", "MountedRavagerIllager", "MountedCamelVillager", "CampingVillagers", "Bard",
                "FishingVillager", "VillagerMiner", "ShepherdMovingAnimals", "ShepherdDonkeyTraveler", "DesertCamelTraveler", "Healer",
                "WanderingTraderMeeting", "EvilKnightPrisoners", "HumanWitch", "ZombieHorde"}) {
            events.append("enable").append(event).append("WorldEvent = false\n");
        }
        // Skirmishes and natural spawns are off, so the only slimpatch villagers come from the
        // event. A zero initial delay lets events start at once.
        Files.writeString(TestHost.configFile(), events + "[Skirmishes]\nenableSkirmishes = false\n[Spawns]\nenableNaturalSpawns = false\n"
                + "[Wards]\ninitialWorldEventAndSkirmishDelayMinutes = 0\n");
        Launcher launcher = TestHost.newWorld("minecraft:plains");
        // Ticks in steps of 50, at most 40 times (2000 ticks), and stops as soon as two slimpatch
        // villagers exist.
        for (int i = 0; i < 40 && slimVillagers(launcher).size() < 2; i++) {
            launcher.tick(50);
        }
        launcher.tick(5);

        List<FamilyVillager> family = slimVillagers(launcher);
        // Adults are the members with no parent UUID. Exactly two must exist, and each must name
        // the other as its spouse.
        List<FamilyVillager> adults = family.stream().filter(v -> v.getParentVillagerUuid() == null).toList();
        assertEquals(2, adults.size(), family.toString());
        assertEquals(adults.get(1).getUUID(), adults.get(0).getSpouseVillagerUuid());
        assertEquals(adults.get(0).getUUID(), adults.get(1).getSpouseVillagerUuid());
        assertTrue(family.stream().allMatch(v -> "traveler_family_world_event".equals(v.getPersistentData().getString("villagerpatrols_group_type"))));

        FamilyVillager follower = adults.get(0);
        // Putting one adult into FOLLOW for the player must, after one tick, mark it detached from
        // its event, drop its group id and make it persistent.
        follower.setCommandState(VillagerCommandState.FOLLOW, launcher.player.getUUID(), null);
        launcher.tick(1);
        assertTrue(follower.getPersistentData().getBoolean("villagerpatrols_event_detached"));
        assertFalse(follower.getPersistentData().contains("villagerpatrols_group_id"));
        assertTrue(((Mob) follower).isPersistenceRequired());
    }
}
