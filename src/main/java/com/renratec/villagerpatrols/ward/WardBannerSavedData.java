/*
 * Persists ward banner positions per level and answers whether a point falls within any banner's
 * reach. Positions are grouped by packed chunk coordinates, so isBlocked scans only the chunks
 * touched by the square around the query, checks real blocks in loaded chunks and prunes entries
 * whose banner block is gone. register, unregister and pruning call setDirty so the game writes
 * the store back; save flattens the groups into one list and load rebuilds them.
 */
package com.renratec.villagerpatrols.ward;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.saveddata.SavedData;

public final class WardBannerSavedData extends SavedData {
    private static final String DATA_NAME = "villagerpatrols_ward_banners";
    private static final String TAG_ENTRIES = "entries";
    private static final String TAG_X = "x";
    private static final String TAG_Y = "y";
    private static final String TAG_Z = "z";
    private static final String TAG_TYPE = "type";

    /**
     * The outer key is ChunkPos.asLong of the banner's chunk, and the inner map goes from banner
     * position to type; unregister and isBlocked remove an inner map once it empties.
     */
    private final Map<Long, Map<BlockPos, WardBannerType>> entriesByChunk = new HashMap<>();

    public static SavedData.Factory<WardBannerSavedData> factory() {
        return new SavedData.Factory<>(WardBannerSavedData::new, WardBannerSavedData::load);
    }

    public static String dataName() {
        return DATA_NAME;
    }

    private static WardBannerSavedData load(CompoundTag tag, HolderLookup.Provider registries) {
        WardBannerSavedData data = new WardBannerSavedData();
        ListTag entries = tag.getList(TAG_ENTRIES, Tag.TAG_COMPOUND);

        for (int i = 0; i < entries.size(); i++) {
            CompoundTag entry = entries.getCompound(i);
            // byName returns null for an unrecognised name, and that entry is skipped instead of
            // failing the whole load.
            WardBannerType type = WardBannerType.byName(entry.getString(TAG_TYPE));

            if (type == null) {
                continue;
            }

            BlockPos pos = new BlockPos(entry.getInt(TAG_X), entry.getInt(TAG_Y), entry.getInt(TAG_Z));
            data.entriesByChunk.computeIfAbsent(chunkKey(pos), ignored -> new HashMap<>()).put(pos, type);
        }

        return data;
    }

    public void register(BlockPos pos, WardBannerType type) {
        // immutable() keeps a caller's mutable position from changing the map key after insertion;
        // registering the same position again just replaces its type.
        entriesByChunk.computeIfAbsent(chunkKey(pos), ignored -> new HashMap<>()).put(pos.immutable(), type);
        setDirty();
    }

    public void unregister(BlockPos pos) {
        long chunkKey = chunkKey(pos);
        Map<BlockPos, WardBannerType> entries = entriesByChunk.get(chunkKey);

        // Removing an unknown position changes nothing and does not mark the store for saving.
        if (entries == null || entries.remove(pos) == null) {
            return;
        }

        if (entries.isEmpty()) {
            entriesByChunk.remove(chunkKey);
        }

        setDirty();
    }

    public boolean isBlocked(ServerLevel level, BlockPos center, int radius) {
        if (radius <= 0) {
            return false;
        }

        boolean dirty = false;
        // Shifting right by four floors toward negative infinity, matching chunk indexing: with
        // center x = -5 and radius 8 the span is -13 to 3, giving chunk columns -1 through 0.
        int minChunkX = (center.getX() - radius) >> 4;
        int maxChunkX = (center.getX() + radius) >> 4;
        int minChunkZ = (center.getZ() - radius) >> 4;
        int maxChunkZ = (center.getZ() + radius) >> 4;

        for (int chunkX = minChunkX; chunkX <= maxChunkX; chunkX++) {
            for (int chunkZ = minChunkZ; chunkZ <= maxChunkZ; chunkZ++) {
                Map<BlockPos, WardBannerType> entries = entriesByChunk.get(ChunkPos.asLong(chunkX, chunkZ));

                if (entries == null || entries.isEmpty()) {
                    continue;
                }

                Iterator<Map.Entry<BlockPos, WardBannerType>> iterator = entries.entrySet().iterator();

                while (iterator.hasNext()) {
                    Map.Entry<BlockPos, WardBannerType> entry = iterator.next();
                    BlockPos pos = entry.getKey();
                    WardBannerType type = entry.getValue();

                    // Banners in unloaded chunks are trusted without checking the block
                    if (!level.hasChunkAt(pos)) {
                        // closerThan compares squared distance with a strict less-than, while the
                        // loaded path below also accepts a banner exactly at the radius.
                        if (type.isEnabled() && pos.closerThan(center, type.radius())) {
                            return true;
                        }
                        continue;
                    }

                    if (!WardBannerManager.isValidWardBanner(level, pos, type)) {
                        // Iterator removal avoids a ConcurrentModificationException while walking
                        // the map; the entry for a missing or different block is dropped and the
                        // store flagged.
                        iterator.remove();
                        dirty = true;
                        continue;
                    }

                    int bannerRadius = type.radius();

                    // Compares squared distances to avoid a square root, widening to double so the
                    // product cannot overflow int: radius 10 accepts distSqr up to 100.
                    if (type.isEnabled() && bannerRadius > 0 && pos.distSqr(center) <= (double) bannerRadius * bannerRadius) {
                        return true;
                    }
                }

                if (entries.isEmpty()) {
                    entriesByChunk.remove(ChunkPos.asLong(chunkX, chunkZ));
                    dirty = true;
                }
            }
        }

        if (dirty) {
            setDirty();
        }

        return false;
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        ListTag entries = new ListTag();

        // Chunk grouping is not written out; load recomputes each key from the saved x and z.
        for (Map<BlockPos, WardBannerType> positions : entriesByChunk.values()) {
            for (Map.Entry<BlockPos, WardBannerType> entry : positions.entrySet()) {
                CompoundTag value = new CompoundTag();
                BlockPos pos = entry.getKey();
                value.putInt(TAG_X, pos.getX());
                value.putInt(TAG_Y, pos.getY());
                value.putInt(TAG_Z, pos.getZ());
                value.putString(TAG_TYPE, entry.getValue().serializedName());
                entries.add(value);
            }
        }

        tag.put(TAG_ENTRIES, entries);
        return tag;
    }

    private static long chunkKey(BlockPos pos) {
        // Same packing that isBlocked builds from chunk indices, so both sides address the same
        // inner map.
        return ChunkPos.asLong(pos.getX() >> 4, pos.getZ() >> 4);
    }
}
