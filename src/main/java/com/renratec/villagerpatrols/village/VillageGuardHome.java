/*
 * Keeps a mob's village home and bell anchor as six integer entries in its persistent data, and
 * re-resolves them against the server world. Writes through setHome or setBellAnchor store one
 * position in both sets of keys, so the two stay equal afterwards. resolveHome searches around the
 * anchor (or the home when no anchor is stored) for the nearest meeting point of interest, and
 * otherwise moves the stored home to the surface. readHome and writeHome copy the entries between
 * a tag and the persistent data, and createGroupId turns a dimension and bell position into a
 * string key.
 */
package com.renratec.villagerpatrols.village;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.village.poi.PoiManager;
import net.minecraft.world.entity.ai.village.poi.PoiTypes;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.Heightmap;

public final class VillageGuardHome {
    public static final String TAG_HOME_X = "villagerpatrols_village_guard_home_x";
    public static final String TAG_HOME_Y = "villagerpatrols_village_guard_home_y";
    public static final String TAG_HOME_Z = "villagerpatrols_village_guard_home_z";
    public static final String TAG_BELL_X = "villagerpatrols_guard_bell_x";
    public static final String TAG_BELL_Y = "villagerpatrols_guard_bell_y";
    public static final String TAG_BELL_Z = "villagerpatrols_guard_bell_z";

    private VillageGuardHome() {
    }

    /**
     * Delegates to setBellAnchor, so setting a home also overwrites the bell anchor with the same
     * position.
     */
    public static void setHome(Mob mob, BlockPos pos) {
        setBellAnchor(mob, pos);
    }

    public static void setBellAnchor(Mob mob, BlockPos pos) {
        CompoundTag data = mob.getPersistentData();
        data.putInt(TAG_HOME_X, pos.getX());
        data.putInt(TAG_HOME_Y, pos.getY());
        data.putInt(TAG_HOME_Z, pos.getZ());
        data.putInt(TAG_BELL_X, pos.getX());
        data.putInt(TAG_BELL_Y, pos.getY());
        data.putInt(TAG_BELL_Z, pos.getZ());
    }

    /**
     * True only when all three coordinates are present; a partial set, which readHome can leave
     * behind, counts as no home.
     */
    public static boolean hasHome(Mob mob) {
        CompoundTag data = mob.getPersistentData();
        return data.contains(TAG_HOME_X) && data.contains(TAG_HOME_Y) && data.contains(TAG_HOME_Z);
    }

    public static BlockPos getHome(Mob mob) {
        CompoundTag data = mob.getPersistentData();
        return hasHome(mob) ? new BlockPos(data.getInt(TAG_HOME_X), data.getInt(TAG_HOME_Y), data.getInt(TAG_HOME_Z)) : null;
    }

    public static boolean hasBellAnchor(Mob mob) {
        CompoundTag data = mob.getPersistentData();
        return data.contains(TAG_BELL_X) && data.contains(TAG_BELL_Y) && data.contains(TAG_BELL_Z);
    }

    public static BlockPos getBellAnchor(Mob mob) {
        CompoundTag data = mob.getPersistentData();
        return hasBellAnchor(mob) ? new BlockPos(data.getInt(TAG_BELL_X), data.getInt(TAG_BELL_Y), data.getInt(TAG_BELL_Z)) : null;
    }

    /**
     * Returns null off the server side, when neither position is stored, or when no meeting point
     * is in range and the home's surface fails isValidSurface; in those cases the stored data is
     * left unchanged.
     */
    public static BlockPos resolveHome(Mob mob, int bellSearchRadius) {
        if (!(mob.level() instanceof ServerLevel serverLevel)) {
            return null;
        }

        BlockPos source = getBellAnchor(mob);
        if (source == null) {
            source = getHome(mob);
        }
        if (source == null) {
            return null;
        }

        // A meeting point found within the radius replaces both the home and the anchor.
        BlockPos bell = findNearestBell(serverLevel, source, bellSearchRadius);
        if (bell != null) {
            setBellAnchor(mob, bell);
            return bell;
        }

        // The fallback always starts from the stored home, even when the search above was centered
        // on the anchor.
        BlockPos fallbackHome = getHome(mob);
        if (fallbackHome == null) {
            return null;
        }

        // Keeps the home's x and z and takes y from the heightmap that ignores leaves, so a home
        // at (10, 40, -5) under open ground becomes (10, h, -5) for that column's height h.
        BlockPos surface = serverLevel.getHeightmapPos(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, fallbackHome);
        if (isValidSurface(serverLevel, surface)) {
            setHome(mob, surface);
            return surface;
        }

        return null;
    }

    /**
     * Occupancy ANY matches meeting points whether or not they are claimed; the empty Optional
     * becomes null.
     */
    public static BlockPos findNearestBell(ServerLevel level, BlockPos center, int radius) {
        return level.getPoiManager()
                .findClosest(poi -> poi.is(PoiTypes.MEETING), center, radius, PoiManager.Occupancy.ANY)
                .orElse(null);
    }

    /**
     * Requires both the feet and head blocks to be loaded and free of fluid, the sky visible from
     * the position, and a motion-blocking block underneath.
     */
    public static boolean isValidSurface(ServerLevel level, BlockPos pos) {
        return level.isLoaded(pos)
                && level.isLoaded(pos.above())
                && level.canSeeSkyFromBelowWater(pos)
                && level.getBlockState(pos.below()).blocksMotion()
                && level.getFluidState(pos).isEmpty()
                && level.getFluidState(pos.above()).isEmpty();
    }

    /**
     * Each key is copied only if present, so keys missing from the tag keep their current values.
     */
    public static void readHome(Mob mob, CompoundTag tag) {
        CompoundTag data = mob.getPersistentData();
        if (tag.contains(TAG_HOME_X)) {
            data.putInt(TAG_HOME_X, tag.getInt(TAG_HOME_X));
        }
        if (tag.contains(TAG_HOME_Y)) {
            data.putInt(TAG_HOME_Y, tag.getInt(TAG_HOME_Y));
        }
        if (tag.contains(TAG_HOME_Z)) {
            data.putInt(TAG_HOME_Z, tag.getInt(TAG_HOME_Z));
        }
        if (tag.contains(TAG_BELL_X)) {
            data.putInt(TAG_BELL_X, tag.getInt(TAG_BELL_X));
        }
        if (tag.contains(TAG_BELL_Y)) {
            data.putInt(TAG_BELL_Y, tag.getInt(TAG_BELL_Y));
        }
        if (tag.contains(TAG_BELL_Z)) {
            data.putInt(TAG_BELL_Z, tag.getInt(TAG_BELL_Z));
        }
    }

    /**
     * Keys absent from the persistent data are not written, so the tag gets no default
     * coordinates.
     */
    public static void writeHome(Mob mob, CompoundTag tag) {
        CompoundTag data = mob.getPersistentData();
        if (data.contains(TAG_HOME_X)) {
            tag.putInt(TAG_HOME_X, data.getInt(TAG_HOME_X));
        }
        if (data.contains(TAG_HOME_Y)) {
            tag.putInt(TAG_HOME_Y, data.getInt(TAG_HOME_Y));
        }
        if (data.contains(TAG_HOME_Z)) {
            tag.putInt(TAG_HOME_Z, data.getInt(TAG_HOME_Z));
        }
        if (data.contains(TAG_BELL_X)) {
            tag.putInt(TAG_BELL_X, data.getInt(TAG_BELL_X));
        }
        if (data.contains(TAG_BELL_Y)) {
            tag.putInt(TAG_BELL_Y, data.getInt(TAG_BELL_Y));
        }
        if (data.contains(TAG_BELL_Z)) {
            tag.putInt(TAG_BELL_Z, data.getInt(TAG_BELL_Z));
        }
    }

    /**
     * For example, a bell at (10, 64, -5) in the overworld gives "minecraft:overworld:10:64:-5".
     */
    public static String createGroupId(ResourceKey<Level> dimension, BlockPos bellPos) {
        return dimension.location() + ":" + bellPos.getX() + ":" + bellPos.getY() + ":" + bellPos.getZ();
    }
}
