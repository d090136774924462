// Stand-in for Minecraft 1.21.1's net.minecraft.world.level.storage.DimensionDataStorage, written for this project; not the game's code.
package net.minecraft.world.level.storage;

import java.util.HashMap;
import java.util.Map;
import javax.annotation.Nullable;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.saveddata.SavedData;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** Saved data by name, kept in memory; {@link #save()} writes the dirty ones as NBT ("data" + "DataVersion"), which a later load reads. */
public class DimensionDataStorage {
    private static final Logger LOGGER = LoggerFactory.getLogger("DimensionDataStorage");
    private final Map<String, SavedData> cache = new HashMap<>();
    private final Map<String, CompoundTag> written = new HashMap<>();
    private final HolderLookup.Provider registries;

    public DimensionDataStorage(HolderLookup.Provider registries) {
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
        if (data == null && written.containsKey(name)) {
            data = factory.deserializer().apply(written.get(name).getCompound("data"), registries);
            cache.put(name, data);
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
                written.put(name, file);
                data.setDirty(false);
                LOGGER.info("Saved data {}: {}", name, file);
            }
        });
    }

    /** Forgets the live objects so the next get loads them from what save() wrote (a world reload). */
    public void reload() {
        save();
        cache.clear();
    }

    @Nullable
    public CompoundTag getWritten(String name) {
        return written.get(name);
    }
}
