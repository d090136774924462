/*
 * Saves each guard group's next allowed respawn game time as level saved data, so cooldowns
 * survive restarts. The manager gets it through factory and dataName; load rebuilds the map from a
 * list of compound entries, and save writes it back. Changes reach disk only because
 * setNextRespawn marks the data dirty.
 */
package com.renratec.villagerpatrols.village;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.level.saveddata.SavedData;

public final class VillageGuardSpawnState extends SavedData {
    private static final String DATA_NAME = "villagerpatrols_village_guards";
    private static final String TAG_ENTRIES = "entries";
    private static final String TAG_GROUP_ID = "group_id";
    private static final String TAG_NEXT_RESPAWN = "next_respawn";

    private final Map<String, Long> nextRespawnByGroupId = new HashMap<>();

    public static SavedData.Factory<VillageGuardSpawnState> factory() {
        return new SavedData.Factory<>(VillageGuardSpawnState::new, VillageGuardSpawnState::load);
    }

    public static String dataName() {
        return DATA_NAME;
    }

    private static VillageGuardSpawnState load(CompoundTag tag, HolderLookup.Provider registries) {
        VillageGuardSpawnState state = new VillageGuardSpawnState();
        // Entries that lack a group id are skipped.
        ListTag entries = tag.getList(TAG_ENTRIES, Tag.TAG_COMPOUND);
        for (int i = 0; i < entries.size(); i++) {
            CompoundTag entry = entries.getCompound(i);
            String groupId = entry.getString(TAG_GROUP_ID);
            if (!groupId.isEmpty()) {
                state.nextRespawnByGroupId.put(groupId, entry.getLong(TAG_NEXT_RESPAWN));
            }
        }
        return state;
    }

    public long getNextRespawn(String groupId) {
        // An unknown group gives 0, which any game time has already passed, so it can spawn right
        // away.
        return this.nextRespawnByGroupId.getOrDefault(groupId, 0L);
    }

    public void setNextRespawn(String groupId, long nextRespawn) {
        this.nextRespawnByGroupId.put(groupId, nextRespawn);
        // Without setDirty the new value would not be written out at the next save.
        this.setDirty();
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        ListTag entries = new ListTag();
        for (Map.Entry<String, Long> entry : this.nextRespawnByGroupId.entrySet()) {
            CompoundTag value = new CompoundTag();
            value.putString(TAG_GROUP_ID, entry.getKey());
            value.putLong(TAG_NEXT_RESPAWN, entry.getValue());
            entries.add(value);
        }
        tag.put(TAG_ENTRIES, entries);
        return tag;
    }
}
