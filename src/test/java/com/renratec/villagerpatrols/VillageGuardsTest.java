/*
 * Tests the mod's village guards in a running host world. Each test builds a plains world with
 * every event and skirmish off through WorldEventsTest.world, then places a bell and a villager by
 * command and ticks the level. It finds the guards by the flag the mod writes into their
 * persistent data and reads each guard's role from a second key. The first test counts the roles
 * and checks that the guards walk back to the bell. The second checks that no guards appear
 * without a villager near the bell and that none come back during the bell's cooldown.
 */
package com.renratec.villagerpatrols;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import standin.Launcher;

/** Village guards restocked at a bell (a village meeting point in the host) by the mod's level-tick handler. */
class VillageGuardsTest {
    @AfterEach
    void restoreDefaults() throws Exception {
        // Deleting the config file after each test keeps this test's settings out of the next
        // world that is built without writing its own config.
        Files.deleteIfExists(TestHost.configFile());
    }

    /**
     * Scans every entity in the level and keeps those carrying the guard flag. Removed entities
     * are skipped, so guards that were discarded or died stop counting at once.
     */
    private static List<Entity> guards(Launcher launcher) {
        List<Entity> found = new ArrayList<>();
        for (Entity entity : launcher.level.getAllEntities()) {
            if (!entity.isRemoved() && entity.getPersistentData().getBoolean("villagerpatrols_village_guard")) found.add(entity);
        }
        return found;
    }

    private static long count(List<Entity> guards, String role) {
        // Matches the role string exactly. A guard with no role key reads as "" and so matches no
        // role.
        return guards.stream().filter(g -> role.equals(g.getPersistentData().getString("villagerpatrols_village_guard_role"))).count();
    }

    @Test
    void leaderAndGuardsSpawnAtTheBellAndStayNearHome() throws Exception {
        // "none" equals no event or skirmish key, so every event and skirmish is written as
        // disabled and natural spawns are off. Only the guard logic is left to add entities.
        Launcher launcher = WorldEventsTest.world("minecraft:plains", "none");
        launcher.execute("setblock 10 64 10 minecraft:bell");
        launcher.execute("summon minecraft:villager 12 64 10");
        // Twenty ticks give the mod's level-tick handler time to see the bell and its villager and
        // to spawn the group.
        launcher.tick(20);

        List<Entity> guards = guards(launcher);
        // Passing the list as the message prints every guard found when a count is wrong.
        assertEquals(1, count(guards, "village_guard_leader"), guards.toString());
        assertEquals(4, count(guards, "village_guard"), guards.toString());
        // Led 40 blocks off, each walks back home (the bell) by its own goal.
        Vec3 bell = new Vec3(10.5, 64, 10.5);
        // Every guard is moved to x 50.5, which is 40 blocks east of the bell's centre at 10.5,
        // well past the 16-block home radius.
        guards.forEach(guard -> guard.teleportTo(50.5, 64, 10.5));
        // Runs 20 ticks at a time for at most 3000 ticks. The check comes before each step, so the
        // loop ends as soon as every guard is within 16 blocks.
        for (int ticks = 0; ticks < 3000 && guards.stream().anyMatch(g -> g.position().distanceTo(bell) >= 16); ticks += 20) launcher.tick(20);
        for (Entity guard : guards) {
            // A guard that was removed on the way fails here as well, not only one that is still
            // far off.
            assertTrue(!guard.isRemoved() && guard.position().distanceTo(bell) < 16, guard + " did not come home to the bell");
        }
    }

    // Another bell than above: the manager keeps each bell's cooldown in memory too.
    @Test
    void noGuardsWithoutAnAnchorAndNoRestockDuringTheCooldown() throws Exception {
        Launcher launcher = WorldEventsTest.world("minecraft:plains", "none");
        // Puts the bell at -20 64 -20, away from the bell used in the other test, so the cooldown
        // that test leaves in memory does not affect this one.
        launcher.execute("setblock -20 64 -20 minecraft:bell");
        // One hundred ticks with only a bell: enough time for a spawn to happen if the bell alone
        // were an anchor.
        launcher.tick(100);
        assertTrue(guards(launcher).isEmpty(), "no villager near the bell and no home: no anchor");

        // A villager two blocks from the bell is what turns it into an anchor.
        launcher.execute("summon minecraft:villager -18 64 -20");
        launcher.tick(20);
        // Five guards, which is the one leader and four guards counted in the other test.
        assertEquals(5, guards(launcher).size());
        guards(launcher).forEach(Entity::discard);
        // Two hundred ticks after every guard is discarded, and the bell's cooldown still stops a
        // restock.
        launcher.tick(200);
        assertTrue(guards(launcher).isEmpty(), "the bell's respawn cooldown is saved");
    }
}
