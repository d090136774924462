// Stand-in for the slimpatch companion mod's com.renratec.slimpatch.data.WorldSkinData, written for this project; not that mod's code.
package com.renratec.slimpatch.data;

import java.util.Map;
import java.util.WeakHashMap;
import net.minecraft.server.level.ServerLevel;

/** The skin theme chosen for a world ("modern" until set). */
public class WorldSkinData {
    private static final Map<ServerLevel, WorldSkinData> BY_LEVEL = new WeakHashMap<>();
    private String theme = "modern";

    public static WorldSkinData get(ServerLevel level) {
        return BY_LEVEL.computeIfAbsent(level, key -> new WorldSkinData());
    }

    public String getTheme() {
        return theme;
    }
}
