/*
 * Registers Config.SPEC the way the mod does and loads it through ConfigTracker from a temporary
 * directory, as the launcher would. It checks the written default file's sections and the values
 * the Config accessors return. It also checks how out-of-range values in a hand-written file are
 * corrected. Each test gets its own container and empty directory.
 */
package com.renratec.villagerpatrols;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.config.ConfigTracker;
import net.neoforged.fml.config.ModConfig;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Config.SPEC registered as the mod registers it, then loaded from a config directory as the launcher loads it. */
class ConfigTest {
    /**
     * Creates a fresh container with id villagerpatrols and its own event bus. Config.SPEC is
     * registered on it as COMMON under villagerpatrols.toml, the file name both tests read or
     * write.
     */
    private static ModContainer containerWithConfig() {
        ModContainer container = new ModContainer("villagerpatrols", BusBuilder.builder().build());
        container.registerConfig(ModConfig.Type.COMMON, Config.SPEC, "villagerpatrols.toml");
        return container;
    }

    @Test
    void modSectionsAndDefaults(@TempDir Path configDir) throws IOException {
        // With an empty directory, loading writes the default file, whose text must hold all four
        // sections.
        ConfigTracker.loadConfigs(containerWithConfig(), configDir);

        String text = Files.readString(configDir.resolve("villagerpatrols.toml"));
        for (String section : new String[]{"[Events]", "[Skirmishes]", "[Spawns]", "[Wards]"}) {
            assertTrue(text.contains(section), section);
        }
        assertEquals(96, Config.wardBannerRadius());
        // 2 * 20 * 60 = 2400 ticks, which is two minutes at 20 ticks a second.
        assertEquals(2 * 20 * 60, Config.initialSpawnDelayTicks());
    }

    @Test
    void outOfRangeValuesAreCorrectedAndMaximaKeepToTheirMinima(@TempDir Path configDir) throws IOException {
        // Every value is out of line: 3 is below the distance range, -5 is below zero, and the max
        // of 3600 is less than the min of 5000.
        Files.writeString(configDir.resolve("villagerpatrols.toml"), "[Events]\nworldEventMinPlayerDistance = 3\n"
                + "worldEventAttemptDelayMinTicks = 5000\nworldEventAttemptDelayMaxTicks = 3600\n"
                + "[Wards]\nwardBannerRadius = -5\n");

        ConfigTracker.loadConfigs(containerWithConfig(), configDir);

        // After loading, 3 is raised to 8 and -5 to 0. The max reads 5000 because it never falls
        // below its min.
        assertEquals(8, Config.worldEventMinPlayerDistance());
        assertEquals(0, Config.wardBannerRadius());
        assertEquals(5000, Config.worldEventAttemptDelayMaxTicks(), "a max below its min reads as the min");
    }
}
