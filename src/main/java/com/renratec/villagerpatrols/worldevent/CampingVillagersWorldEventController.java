/*
 * Handles camping-event villagers on each server tick and removes their campfire once the group is
 * gone. tickMob only handles mobs tagged with the camping group type. It restores a camping bard's
 * lute, holds seated mobs still and drops any attack target. It pulls far-off members back toward
 * the campfire, and wanderers get a new spot around the campfire after each pause of 60 to 120
 * ticks. Wander deadlines are kept in memory in STATES, keyed by the mob's UUID.
 * tryCleanupCampfire removes the block and the event's cached positions when no other living
 * member of the same group remains near the campfire.
 */
package com.renratec.villagerpatrols.worldevent;

import com.renratec.villagerpatrols.entity.CampingSeatEntity;

import java.util.WeakHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class CampingVillagersWorldEventController {
    private static final String TAG_GROUP_ID = "villagerpatrols_group_id";
    private static final String TAG_GROUP_TYPE = "villagerpatrols_group_type";
    /**
     * Squared 5 blocks from the campfire centre, beyond which a member is walked back.
     */
    private static final double RETURN_DISTANCE_SQR = 25.0D;
    private static final double WANDER_RADIUS = 3.0D;
    /**
     * Squared, it gives the 25 limit that isValidCampArea uses for any wander target.
     */
    private static final double ABSOLUTE_RADIUS = 5.0D;
    private static final double SPEED = 0.4D;

    /**
     * Entries may disappear once the UUID key is no longer referenced elsewhere. The mob then gets
     * a fresh state whose deadline of 0 lets it move at once.
     */
    private static final Map<UUID, CamperState> STATES = new WeakHashMap<>();

    private CampingVillagersWorldEventController() {
    }

    public static void tickMob(Mob mob) {
        if (!(mob.level() instanceof ServerLevel level)
                || !CampingVillagersWorldEvent.GROUP_TYPE.equals(mob.getPersistentData().getString(TAG_GROUP_TYPE))) {
            return;
        }

        if (shouldCleanupBrokenEvent(level, mob)) {
            mob.discard();
            return;
        }

        if (mob.getPersistentData().getBoolean(CampingVillagersWorldEvent.TAG_CAMPING_BARD)
                && !BardWorldEvent.hasStableBardLute(mob)) {
            CampingVillagersWorldEvent.applyCampingBardCompatibility(mob);
        }

        // A seated camper cancels any path and skips all further handling, so nothing pulls it off
        // the seat.
        if (mob.getVehicle() instanceof CampingSeatEntity) {
            if (mob.getNavigation().isInProgress()) {
                mob.getNavigation().stop();
            }
            return;
        }

        if (mob.getTarget() != null) {
            mob.setTarget(null);
        }

        BlockPos campfirePos = getCampfirePos(mob);
        // Members with no recorded campfire are left to their normal behaviour.
        if (campfirePos == null) {
            return;
        }

        Vec3 campfireCenter = Vec3.atBottomCenterOf(campfirePos);
        if (mob.distanceToSqr(campfireCenter) > RETURN_DISTANCE_SQR) {
            // The return trip uses half the wander radius (1.5 blocks), so the mob aims closer to
            // the fire.
            moveNearCampfire(level, mob, campfirePos, WANDER_RADIUS / 2.0D);
            return;
        }

        if (!mob.getPersistentData().getBoolean(CampingVillagersWorldEvent.TAG_CAMPING_WANDERER)) {
            return;
        }

        CamperState state = STATES.computeIfAbsent(mob.getUUID(), id -> new CamperState());
        // Waits only while the deadline lies at most 120 ticks ahead. A deadline further out
        // counts as expired; for example, at tickCount 10 a stored 5000 is 4990 ahead, so the mob
        // moves.
        if (mob.tickCount < state.nextMoveTick && state.nextMoveTick - mob.tickCount <= 120) {
            return;
        }

        // A new spot and a new deadline are set only when the last path has finished. Otherwise
        // the check repeats on every later tick.
        if (mob.getNavigation().isDone()) {
            moveNearCampfire(level, mob, campfirePos, WANDER_RADIUS);
            state.nextMoveTick = mob.tickCount + 60 + mob.getRandom().nextInt(61);
        }
    }

    public static void tryCleanupCampfire(ServerLevel level, Mob mob) {
        if (!CampingVillagersWorldEvent.GROUP_TYPE.equals(mob.getPersistentData().getString(TAG_GROUP_TYPE))) {
            return;
        }

        BlockPos campfirePos = getCampfirePos(mob);
        // Does nothing if the campfire block is already gone, for example if a player has broken
        // it.
        if (campfirePos == null || !level.getBlockState(campfirePos).is(Blocks.CAMPFIRE)) {
            return;
        }

        String groupId = mob.getPersistentData().getString(TAG_GROUP_ID);
        // Searches a 32 by 16 by 32 box around the campfire, meaning 16 blocks out on each side
        // horizontally and 8 vertically. It counts live members of the same group other than the
        // mob passed in; members outside the box are not counted.
        List<Mob> remaining = level.getEntitiesOfClass(Mob.class, AABB.ofSize(Vec3.atCenterOf(campfirePos), 32.0D, 16.0D, 32.0D),
                candidate -> candidate != mob
                        && candidate.isAlive()
                        && !candidate.isRemoved()
                        && CampingVillagersWorldEvent.GROUP_TYPE.equals(candidate.getPersistentData().getString(TAG_GROUP_TYPE))
                        && groupId.equals(candidate.getPersistentData().getString(TAG_GROUP_ID)));

        if (remaining.isEmpty()) {
            // The last member is gone, so the campfire block is removed and the group's cached
            // campfire and seats are dropped.
            level.removeBlock(campfirePos, false);
            CampingVillagersWorldEvent.forgetCampfire(groupId);
        }
    }

    public static boolean shouldCleanupBrokenEvent(ServerLevel level, Mob mob) {
        if (mob == null || mob.isRemoved()) {
            return false;
        }

        BlockPos campfirePos = getCampfirePos(mob);
        if (campfirePos == null) {
            return false;
        }

        if (!level.isLoaded(campfirePos)) {
            return false;
        }

        return false;
    }

    /**
     * Makes up to 8 random tries at a distance of 0 to radius from the campfire, with the offsets
     * rounded to whole blocks. With radius 3 the sample stays within 3 blocks on each axis. If
     * every try fails, the mob heads to the campfire block itself.
     */
    private static void moveNearCampfire(ServerLevel level, Mob mob, BlockPos campfirePos, double radius) {
        for (int attempt = 0; attempt < 8; attempt++) {
            double angle = mob.getRandom().nextDouble() * Math.PI * 2.0D;
            double distance = mob.getRandom().nextDouble() * radius;
            int offsetX = (int) Math.round(Math.cos(angle) * distance);
            int offsetZ = (int) Math.round(Math.sin(angle) * distance);
            BlockPos sample = campfirePos.offset(offsetX, 0, offsetZ);
            BlockPos surface = level.getHeightmapPos(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, sample);

            if (!isValidCampArea(level, campfirePos, surface)) {
                continue;
            }

            mob.getNavigation().moveTo(surface.getX() + 0.5D, surface.getY(), surface.getZ() + 0.5D, SPEED);
            return;
        }

        mob.getNavigation().moveTo(campfirePos.getX() + 0.5D, campfirePos.getY(), campfirePos.getZ() + 0.5D, SPEED);
    }

    private static boolean isValidCampArea(ServerLevel level, BlockPos campfirePos, BlockPos targetPos) {
        if (!level.isLoaded(targetPos) || !level.isLoaded(targetPos.above())) {
            return false;
        }

        if (targetPos.distSqr(campfirePos) > ABSOLUTE_RADIUS * ABSOLUTE_RADIUS) {
            return false;
        }

        // The target must have a solid block beneath it and no fluid at foot or head height.
        if (!level.getBlockState(targetPos.below()).blocksMotion()) {
            return false;
        }

        return level.getFluidState(targetPos).isEmpty() && level.getFluidState(targetPos.above()).isEmpty();
    }

    /**
     * Returns null unless all three coordinate keys written by afterSpawn are present.
     */
    private static BlockPos getCampfirePos(Mob mob) {
        if (!mob.getPersistentData().contains(CampingVillagersWorldEvent.TAG_CAMPFIRE_X)
                || !mob.getPersistentData().contains(CampingVillagersWorldEvent.TAG_CAMPFIRE_Y)
                || !mob.getPersistentData().contains(CampingVillagersWorldEvent.TAG_CAMPFIRE_Z)) {
            return null;
        }

        return new BlockPos(
                mob.getPersistentData().getInt(CampingVillagersWorldEvent.TAG_CAMPFIRE_X),
                mob.getPersistentData().getInt(CampingVillagersWorldEvent.TAG_CAMPFIRE_Y),
                mob.getPersistentData().getInt(CampingVillagersWorldEvent.TAG_CAMPFIRE_Z)
        );
    }

    /**
     * Mutable per-mob holder. nextMoveTick starts at 0, so a new wanderer picks its first spot
     * immediately.
     */
    private static final class CamperState {
        private int nextMoveTick;
    }
}
