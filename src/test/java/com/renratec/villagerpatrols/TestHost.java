package com.renratec.villagerpatrols;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.stream.Stream;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.config.ConfigTracker;
import standin.Launcher;

/**
 * The mod loaded once per test JVM by the launcher's own loading code (client dist; slimpatch loaded when the build
 * sets standin.slimpatch), as the game loads a mod once.
 */
public final class TestHost {
    private static Launcher launcher;
    private static Path gameDir;

    private TestHost() {
    }

    public static synchronized Launcher launcher() throws Exception {
        if (launcher == null) {
            gameDir = Files.createTempDirectory("villagerpatrols-test");
            launcher = new Launcher(Dist.CLIENT);
            launcher.load(gameDir, Boolean.getBoolean("standin.slimpatch"));
        }
        return launcher;
    }

    /** The config file the next {@link #newWorld} reads. */
    public static Path configFile() throws Exception {
        launcher();
        return gameDir.resolve("config").resolve("villagerpatrols.toml");
    }

    /** The folder the launcher keeps the world in. */
    public static Path worldDir() throws Exception {
        launcher();
        return gameDir.resolve("world");
    }

    /** Quits the running world, reads the config file again and starts a new world (its folder emptied) in the given biome. */
    public static synchronized Launcher newWorld(String biome) throws Exception {
        Launcher host = launcher();
        if (host.server != null) {
            host.quit();
        }
        if (Files.exists(worldDir())) {
            try (Stream<Path> files = Files.walk(worldDir())) {
                files.sorted(Comparator.reverseOrder()).forEach(file -> file.toFile().delete());
            }
        }
        ConfigTracker.loadConfigs(host.container(), gameDir.resolve("config"));
        host.startWorld(ResourceLocation.parse(biome), 1L);
        return host;
    }
}
