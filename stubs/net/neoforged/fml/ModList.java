// Stand-in for FML's net.neoforged.fml.ModList (NeoForge 21.1), written for this project; not FML's code.
package net.neoforged.fml;

import java.util.LinkedHashMap;
import java.util.Map;

/** The loaded mods: every ModContainer the launcher creates is listed here. */
public class ModList {
    private static final ModList INSTANCE = new ModList();
    private final Map<String, ModContainer> mods = new LinkedHashMap<>();

    public static ModList get() {
        return INSTANCE;
    }

    void add(ModContainer container) {
        mods.put(container.getModId(), container);
    }

    public boolean isLoaded(String modId) {
        return mods.containsKey(modId);
    }

    public void forEachModContainer(java.util.function.BiConsumer<String, ModContainer> action) {
        mods.forEach(action);
    }
}
