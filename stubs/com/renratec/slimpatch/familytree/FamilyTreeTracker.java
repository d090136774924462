// Stand-in for the slimpatch companion mod's com.renratec.slimpatch.familytree.FamilyTreeTracker, written for this project; not that mod's code.
package com.renratec.slimpatch.familytree;

import com.mojang.logging.LogUtils;
import com.renratec.slimpatch.entity.FamilyVillager;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import javax.annotation.Nullable;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.npc.Villager;
import org.slf4j.Logger;

/** The family records of the world's villagers, by UUID: name, spouse and parents as last reported. */
public final class FamilyTreeTracker {
    private static final Logger LOGGER = LogUtils.getLogger();
    private static final Map<UUID, Entry> ENTRIES = new LinkedHashMap<>();

    private FamilyTreeTracker() {
    }

    public static void upsertVillager(MinecraftServer server, Villager villager) {
        Entry entry = villager instanceof FamilyVillager family
                ? new Entry(villager.getName().getString(), family.getSpouseVillagerUuid(), family.getParentVillagerUuid(), family.getParentVillager2Uuid())
                : new Entry(villager.getName().getString(), null, null, null);
        if (!entry.equals(ENTRIES.put(villager.getUUID(), entry))) {
            LOGGER.info("[slimpatch] family tree: {} = {}", villager.getUUID(), entry);
        }
    }

    @Nullable
    public static Entry get(UUID villager) {
        return ENTRIES.get(villager);
    }

    public record Entry(String name, @Nullable UUID spouse, @Nullable UUID parent, @Nullable UUID parent2) {
    }
}
