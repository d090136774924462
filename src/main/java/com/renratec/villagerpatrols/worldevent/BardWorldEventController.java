/*
 * Runs each server tick for a bard mob of the bard world event and keeps it near a fixed anchor.
 * Only mobs whose persistent data has group type "bard_world_event" and role "bard" are handled.
 * Each tick it restores the lute if needed and drops any attack target. A mob with no anchor, or
 * whose anchor is unloaded, is discarded. One that has strayed is pulled back. If the walking flag
 * is set, the mob picks a new surface spot near the anchor after each pause. The anchor, the
 * walking flag and the next-move deadline all live in the mob's persistent data, so they survive
 * reloads.
 */
package com.renratec.villagerpatrols.worldevent;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;

public final class BardWorldEventController {
    private static final String TAG_GROUP_TYPE = "villagerpatrols_group_type";
    private static final String TAG_GROUP_ROLE = "villagerpatrols_group_role";
    private static final String TAG_NEXT_MOVE_TICK = "villagerpatrols_bard_next_move_tick";
    /**
     * Squared distance, so the mob is pulled back once it is more than 4 blocks from the anchor
     * centre.
     */
    private static final double RETURN_DISTANCE_SQR = 16.0D;
    private static final double WALK_RADIUS = 4.0D;
    /**
     * Squared 1.5 blocks: spots this close to the mob are rejected, so each walk is a visible
     * move.
     */
    private static final double MIN_WALK_DISTANCE_SQR = 2.25D;
    private static final double STATIONARY_SPEED = 0.35D;
    private static final double WALK_SPEED = 0.22D;
    /**
     * Each pause is MIN_WAIT_TICKS plus nextInt(MOVE_DELAY_VARIATION_TICKS), which gives 60 to 120
     * ticks.
     */
    private static final int MIN_WAIT_TICKS = 60;
    private static final int MOVE_DELAY_VARIATION_TICKS = 61;

    private BardWorldEventController() {
    }

    public static void tickMob(Mob mob) {
        if (!(mob.level() instanceof ServerLevel level)
                || !"bard_world_event".equals(mob.getPersistentData().getString(TAG_GROUP_TYPE))
                || !"bard".equals(mob.getPersistentData().getString(TAG_GROUP_ROLE))) {
            return;
        }

        ensureLute(mob);

        BlockPos anchor = getAnchor(mob);
        // Without a usable anchor the bard cannot be kept in place, so it is removed instead of
        // roaming freely.
        if (anchor == null || !level.isLoaded(anchor)) {
            mob.discard();
            return;
        }

        if (mob.getTarget() != null) {
            mob.setTarget(null);
        }

        Vec3 anchorCenter = Vec3.atBottomCenterOf(anchor);
        if (mob.distanceToSqr(anchorCenter) > RETURN_DISTANCE_SQR) {
            // Returning uses the faster STATIONARY_SPEED and skips the walk logic until the mob is
            // back within range.
            mob.getNavigation().moveTo(anchorCenter.x, anchorCenter.y, anchorCenter.z, STATIONARY_SPEED);
            return;
        }

        // A bard without the walking flag stands still at its spot.
        if (!mob.getPersistentData().getBoolean("villagerpatrols_bard_walking")) {
            mob.getNavigation().stop();
            return;
        }

        int nextMoveTick = mob.getPersistentData().getInt(TAG_NEXT_MOVE_TICK);
        // tickCount restarts at zero when the mob is reloaded, so a deadline further ahead than
        // any single pause came from an earlier load and is ignored.
        if (nextMoveTick > mob.tickCount + MIN_WAIT_TICKS + MOVE_DELAY_VARIATION_TICKS) {
            nextMoveTick = 0;
        }
        if (mob.tickCount < nextMoveTick) {
            // While paused, navigation is stopped only once the current path has finished, so a
            // walk already under way is not cut short.
            if (mob.getNavigation().isDone()) {
                mob.getNavigation().stop();
            }
            return;
        }

        // The next spot is chosen only after the previous walk has ended.
        if (!mob.getNavigation().isDone()) {
            return;
        }

        moveNearAnchor(level, mob, anchor);
        // The new deadline is set as the walk starts; for example, tickCount 500 plus 60 plus a
        // roll of 17 gives 577.
        mob.getPersistentData().putInt(TAG_NEXT_MOVE_TICK, mob.tickCount + MIN_WAIT_TICKS + mob.getRandom().nextInt(MOVE_DELAY_VARIATION_TICKS));
    }

    private static void ensureLute(Mob mob) {
        if (BardWorldEvent.hasStableBardLute(mob)) {
            return;
        }

        BardWorldEvent.applyBardCompatibility(mob);
    }

    /**
     * Makes up to 8 random tries at a ring 1.5 to 4 blocks from the anchor, with the offsets
     * rounded to whole blocks. For example, an angle of 0 and a distance of 2.6 give an offset of
     * (3, 0). If every try fails, the mob walks back to the anchor block itself.
     */
    private static void moveNearAnchor(ServerLevel level, Mob mob, BlockPos anchor) {
        for (int attempt = 0; attempt < 8; attempt++) {
            double angle = mob.getRandom().nextDouble() * Math.PI * 2.0D;
            double distance = 1.5D + mob.getRandom().nextDouble() * 2.5D;
            int offsetX = (int) Math.round(Math.cos(angle) * distance);
            int offsetZ = (int) Math.round(Math.sin(angle) * distance);
            BlockPos sample = anchor.offset(offsetX, 0, offsetZ);
            BlockPos surface = level.getHeightmapPos(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, sample);

            if (!isValidWalkTarget(level, anchor, surface)) {
                continue;
            }

            if (mob.distanceToSqr(surface.getX() + 0.5D, surface.getY(), surface.getZ() + 0.5D) < MIN_WALK_DISTANCE_SQR) {
                continue;
            }

            mob.getNavigation().moveTo(surface.getX() + 0.5D, surface.getY(), surface.getZ() + 0.5D, WALK_SPEED);
            return;
        }

        mob.getNavigation().moveTo(anchor.getX() + 0.5D, anchor.getY(), anchor.getZ() + 0.5D, WALK_SPEED);
    }

    private static boolean isValidWalkTarget(ServerLevel level, BlockPos anchor, BlockPos targetPos) {
        if (!level.isLoaded(targetPos) || !level.isLoaded(targetPos.above())) {
            return false;
        }

        // Squared 5 blocks, measured in 3D, so a surface far above or below the anchor is rejected
        // even if it is horizontally close.
        if (targetPos.distSqr(anchor) > 25.0D) {
            return false;
        }

        // Requires a solid block underneath, so the target is something the mob can stand on.
        if (!level.getBlockState(targetPos.below()).blocksMotion()) {
            return false;
        }

        return level.getFluidState(targetPos).isEmpty() && level.getFluidState(targetPos.above()).isEmpty();
    }

    /**
     * Returns null if any one of the three coordinate keys is missing, which makes tickMob discard
     * the mob.
     */
    private static BlockPos getAnchor(Mob mob) {
        if (!mob.getPersistentData().contains("villagerpatrols_bard_anchor_x")
                || !mob.getPersistentData().contains("villagerpatrols_bard_anchor_y")
                || !mob.getPersistentData().contains("villagerpatrols_bard_anchor_z")) {
            return null;
        }

        return new BlockPos(
                mob.getPersistentData().getInt("villagerpatrols_bard_anchor_x"),
                mob.getPersistentData().getInt("villagerpatrols_bard_anchor_y"),
                mob.getPersistentData().getInt("villagerpatrols_bard_anchor_z")
        );
    }
}
