// Stand-in for FML's net.neoforged.fml.config.ConfigTracker (NeoForge 21.1), written for this project; not FML's code.
package net.neoforged.fml.config;

import com.electronwill.nightconfig.core.CommentedConfig;
import com.electronwill.nightconfig.core.file.CommentedFileConfig;
import com.electronwill.nightconfig.core.file.FileNotFoundAction;
import com.electronwill.nightconfig.core.io.WritingMode;
import com.electronwill.nightconfig.toml.TomlFormat;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import net.neoforged.fml.ModContainer;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Opens the configs a mod registered: each file is read from the config directory (created empty when absent),
 * checked against its spec, corrected (missing or invalid entries get their defaults, numbers out of range are
 * clamped, unknown entries dropped, comments written) and saved if it needed correcting; then the spec's values
 * read from it.
 */
public final class ConfigTracker {
    private static final Logger LOGGER = LoggerFactory.getLogger(ConfigTracker.class);

    private ConfigTracker() {
    }

    /** Loads every config the container registered, from configDir/&lt;fileName&gt;. */
    public static void loadConfigs(ModContainer container, Path configDir) {
        for (ModConfig config : container.getConfigs()) {
            openConfig(config, configDir);
        }
    }

    public static void openConfig(ModConfig modConfig, Path configDir) {
        Path file = configDir.resolve(modConfig.getFileName());
        try {
            Files.createDirectories(file.toAbsolutePath().getParent());
        } catch (IOException e) {
            throw new UncheckedIOException("Could not create config directory " + configDir, e);
        }
        CommentedFileConfig fileConfig = CommentedFileConfig.builder(file, TomlFormat.instance())
                .sync().preserveInsertionOrder().writingMode(WritingMode.REPLACE)
                .onFileNotFound(FileNotFoundAction.CREATE_EMPTY).build();
        fileConfig.load();
        IConfigSpec spec = modConfig.getSpec();
        if (!spec.isCorrect(fileConfig)) {
            LOGGER.warn("Configuration file {} is not correct. Correcting", file);
            spec.correct(fileConfig);
            fileConfig.save();
        }
        modConfig.fullPath = file;
        spec.acceptConfig(new IConfigSpec.ILoadedConfig() {
            @Override
            public CommentedConfig config() {
                return fileConfig;
            }

            @Override
            public void save() {
                fileConfig.save();
            }
        });
        LOGGER.info("Loaded {} config {} for {}", modConfig.getType().extension(), file, modConfig.getModId());
    }
}
