// Stand-in for Minecraft 1.21.1's net.minecraft.world.level.storage.DimensionDataStorage, written for this project; not the game's code.
package net.minecraft.world.level.storage;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import javax.annotation.Nullable;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.world.level.saveddata.SavedData;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** Saved data by name, read from the data folder's NAME.dat on first use; {@link #save()} writes the dirty ones there ("data" + "DataVersion"). */
public class DimensionDataStorage {
    private static final Logger LOGGER = LoggerFactory.getLogger("DimensionDataStorage");
    private final Map<String, SavedData> cache = new HashMap<>();
    private final Path dataFolder;
    private final HolderLookup.Provider registries;

    public DimensionDataStorage(Path dataFolder, HolderLookup.Provider registries) {
        this.dataFolder = dataFolder;
        this.registries = registries;
    }

    public <T extends SavedData> T computeIfAbsent(SavedData.Factory<T> factory, String name) {
        T data = get(factory, name);
        if (data != null) {
            return data;
        }
        T created = factory.constructor().get();
        set(name, created);
        return created;
    }

    @Nullable
    @SuppressWarnings("unchecked")
    public <T extends SavedData> T get(SavedData.Factory<T> factory, String name) {
        SavedData data = cache.get(name);
        Path file = dataFolder.resolve(name + ".dat");
        // A missing file is not remembered, so each call checks the disk again, while Minecraft
        // also caches the absence.
        if (data == null && Files.exists(file)) {
            try {
                // The tag is read without data fixing and only IOException is caught, while
                // Minecraft upgrades the tag and logs any exception.
                data = factory.deserializer().apply(NbtIo.readCompressed(file, NbtAccounter.unlimitedHeap()).getCompound("data"), registries);
                cache.put(name, data);
            } catch (IOException e) {
                LOGGER.error("Error loading saved data: {}", name, e);
            }
        }
        return (T) data;
    }

    public void set(String name, SavedData data) {
        cache.put(name, data);
    }

    public void save() {
        cache.forEach((name, data) -> {
            if (data.isDirty()) {
                CompoundTag file = new CompoundTag();
                file.put("data", data.save(new CompoundTag(), registries));
                file.putInt("DataVersion", 3955);
                try {
                    Files.createDirectories(dataFolder);
                    NbtIo.writeCompressed(file, dataFolder.resolve(name + ".dat"));
                } catch (IOException e) {
                    LOGGER.error("Could not save data {}", name, e);
                }
                data.setDirty(false);
                LOGGER.info("Saved data {}: {}", name, file);
            }
        });
    }
}
