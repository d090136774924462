/*
 * Checks that config values reach behaviour: the global spawn switch strips the mod's spawn
 * entries, and the "config" command opens NeoForge's configuration screen. A separate server
 * process must also load no client class. The shared config file and the open client screen are
 * reset after each test.
 */
package com.renratec.villagerpatrols;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.level.NaturalSpawner;
import net.neoforged.neoforge.client.gui.ConfigurationScreen;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.Launcher;

/** An edited config value changes what the jobs do; the config screen on the client, nothing of the client on a server. */
class ConfigJobTest {
    /**
     * Deletes the written config and closes any screen a test opened, so later tests see neither.
     */
    @AfterEach
    void restoreDefaults() throws Exception {
        Files.deleteIfExists(TestHost.configFile());
        Minecraft.getInstance().setScreen(null);
    }

    @Test
    void globalSpawnSwitchOffRemovesEveryModEntry() throws Exception {
        Launcher launcher = NaturalSpawnTest.world("enableNaturalSpawns = false", 0);
        // One NaturalSpawner.INTERVAL of ticks lets the natural spawner run once before the
        // per-category entries are read.
        launcher.tick(NaturalSpawner.INTERVAL);
        for (MobCategory category : new MobCategory[] {MobCategory.MONSTER, MobCategory.CREATURE}) {
            List<String> namespaces = NaturalSpawnTest.LISTS.get(category).stream()
                    .map(d -> BuiltInRegistries.ENTITY_TYPE.getKey(d.type).getNamespace()).toList();
            // The non-empty check proves entries were actually gathered, so the absence of the
            // mod's namespace means something.
            assertFalse(namespaces.isEmpty(), category.name());
            assertFalse(namespaces.contains(VillagerPatrols.MODID), category + ": " + namespaces);
        }
    }

    @Test
    void configCommandOpensTheModsConfigurationScreen() throws Exception {
        Launcher launcher = TestHost.newWorld("minecraft:plains");
        launcher.execute("config");
        assertTrue(Minecraft.getInstance().screen instanceof ConfigurationScreen, String.valueOf(Minecraft.getInstance().screen));
    }

    @Test
    void dedicatedServerLoadsNoClientClass(@TempDir Path gameDir) throws Exception {
        // Starts a second JVM on the same classpath, running the Launcher as a fast dedicated
        // server in a temp game dir. -verbose:class writes one "class,load" line per loaded class,
        // and stderr is merged into log.txt.
        String java = Path.of(System.getProperty("java.home"), "bin", "java").toString();
        Process process = new ProcessBuilder(java, "-verbose:class", "-cp", System.getProperty("java.class.path"),
                "standin.Launcher", "--server", "--fast", "--gameDir", gameDir.toString())
                .redirectErrorStream(true).redirectOutput(gameDir.resolve("log.txt").toFile()).start();
        // Server commands go through stdin: summon a knight, run 20 ticks, then quit. Closing the
        // stream ends the input.
        process.getOutputStream().write("summon villagerpatrols:knight 5 64 5\ntick 20\nquit\n".getBytes(StandardCharsets.UTF_8));
        process.getOutputStream().close();
        // Waits for the server to exit and requires a clean exit code of 0.
        assertEquals(0, process.waitFor());
        List<String> log = Files.readAllLines(gameDir.resolve("log.txt"));
        assertTrue(log.stream().anyMatch(l -> l.contains("Constructed mod villagerpatrols")));
        assertTrue(log.stream().anyMatch(l -> l.contains("Summoned #")));
        // Any loaded class from the client packages of the game, NeoForge, the rendering library
        // or the mod fails the test, and the message lists them.
        List<String> client = log.stream().filter(l -> l.contains("class,load") && (l.contains(" net.minecraft.client.")
                || l.contains(" net.neoforged.neoforge.client.") || l.contains(" com.mojang.blaze3d.") || l.contains(".villagerpatrols.client."))).toList();
        assertTrue(client.isEmpty(), String.join(File.separator, client));
    }
}
