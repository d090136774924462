/*
 * Drives a traveler group leader, marked as such in its persistent data, across the surface toward
 * points 32 to 64 blocks ahead along a heading that drifts a little with each new target. canUse
 * checks eligibility and picks the first target, start resets the counters and begins pathing, and
 * tick watches progress, picks a new target on arrival, timeout or stall, and re-paths every 10
 * ticks. travelAngle is kept from one target to the next, so the route stays roughly straight, and
 * stop clears it along with the rest of the state.
 */
package com.renratec.villagerpatrols.entity.goal;

import java.util.EnumSet;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;

public class TravelerGroupLeaderGoal extends Goal {
    private static final String TAG_GROUP_TYPE = "villagerpatrols_group_type";
    private static final String TAG_GROUP_ROLE = "villagerpatrols_group_role";
    private static final int MIN_TARGET_DISTANCE = 32;
    private static final int MAX_TARGET_DISTANCE = 64;
    /**
     * 200 ticks, or 10 seconds at 20 ticks per second, before a target is dropped even if the mob
     * is still moving.
     */
    private static final int MAX_TARGET_TIME = 20 * 10;
    /**
     * 60 ticks without net progress counts as stuck.
     */
    private static final int STUCK_TIMEOUT = 20 * 3;
    private static final int BIG_TURN_AFTER_FAILED_ATTEMPTS = 8;
    /**
     * Squared distance, so arrival means within 3 blocks of the target.
     */
    private static final double ARRIVAL_DISTANCE_SQR = 9.0D;
    /**
     * Squared distance, so the mob must get 2 blocks from lastProgressPos to reset stuckTime.
     */
    private static final double MIN_PROGRESS_DISTANCE_SQR = 4.0D;
    private static final float MAX_TURN_ANGLE_RADIANS = (float) Math.toRadians(45.0D);
    private static final String FAMILY_GROUP_TYPE = "traveler_family_world_event";

    private final PathfinderMob mob;
    private final double speedModifier;

    /**
     * Null means there is no destination, which also ends the goal through canContinueToUse.
     */
    private Vec3 targetPos;
    private Vec3 lastProgressPos;
    /**
     * Heading in radians in the horizontal plane, measured as atan2(z, x), and only meaningful
     * while hasTravelAngle is true.
     */
    private float travelAngle;
    private boolean hasTravelAngle;
    private int nextPathTick;
    private int targetTime;
    private int stuckTime;

    public TravelerGroupLeaderGoal(PathfinderMob mob, double speedModifier) {
        this.mob = mob;
        this.speedModifier = speedModifier;
        // Claiming MOVE and LOOK keeps other goals that need those flags from running alongside
        // this one.
        this.setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
    }

    @Override
    public boolean canUse() {
        if (!this.isEligibleLeader()) {
            return false;
        }

        // Because stop nulls targetPos, every fresh start searches for a new target here.
        if (this.targetPos == null || this.shouldPickNewTarget()) {
            this.targetPos = this.findNextTarget();
        }

        // Null when all 12 sampling attempts failed, so the goal does not start this time.
        return this.targetPos != null;
    }

    @Override
    public boolean canContinueToUse() {
        // No retargeting here: tick handles it, and a null result from tick ends the goal on this
        // check.
        return this.isEligibleLeader() && this.targetPos != null;
    }

    @Override
    public void start() {
        this.targetTime = 0;
        this.stuckTime = 0;
        // Baseline for stuck detection, measured from where the goal began.
        this.lastProgressPos = this.mob.position();
        // With 0 the first tick decrements to -1 and re-paths at once, on top of the path issued
        // just below.
        this.nextPathTick = 0;
        this.moveToTarget();
    }

    @Override
    public void stop() {
        this.mob.getNavigation().stop();
        this.targetPos = null;
        this.lastProgressPos = null;
        // Clearing the heading makes the next run take its direction from current motion or view
        // again.
        this.hasTravelAngle = false;
        this.nextPathTick = 0;
        this.targetTime = 0;
        this.stuckTime = 0;
    }

    @Override
    public void tick() {
        if (this.targetPos == null) {
            return;
        }

        ++this.targetTime;
        this.mob.getLookControl().setLookAt(this.targetPos.x, this.targetPos.y, this.targetPos.z);

        Vec3 currentPos = this.mob.position();
        if (this.lastProgressPos != null) {
            // lastProgressPos moves only once 2 blocks are covered, so slow creeping still adds
            // up: moving 1.5 blocks gives 2.25, under 4.0, and counts as a stuck tick.
            double movedSqr = currentPos.distanceToSqr(this.lastProgressPos);
            if (movedSqr >= MIN_PROGRESS_DISTANCE_SQR) {
                this.lastProgressPos = currentPos;
                this.stuckTime = 0;
            } else {
                ++this.stuckTime;
            }
        } else {
            this.lastProgressPos = currentPos;
        }

        if (this.shouldPickNewTarget()) {
            this.targetPos = this.findNextTarget();
            this.targetTime = 0;
            this.stuckTime = 0;
            // Resetting the baseline keeps stall time from the old target from counting against
            // the new one.
            this.lastProgressPos = this.mob.position();
        }

        // findNextTarget may have failed, so skip pathing and let canContinueToUse end the goal.
        if (this.targetPos == null) {
            return;
        }

        // Re-issues the path every 10 ticks, so the navigation recovers if it gave up or was
        // reset.
        if (--this.nextPathTick <= 0) {
            this.nextPathTick = 10;
            this.moveToTarget();
        }
    }

    private boolean isEligibleLeader() {
        // Only a living server-side mob that is free to wander leads: not riding, not leashed, not
        // targeting anything and not aggressive.
        if (this.mob.level().isClientSide() || !this.mob.isAlive() || !(this.mob.level() instanceof ServerLevel)
                || this.mob.isPassenger() || this.mob.isLeashed() || this.mob.getTarget() != null || this.mob.isAggressive()) {
            return false;
        }

        CompoundTag data = this.mob.getPersistentData();
        // A missing key reads back as an empty string, which matches no group type or role, so
        // untagged mobs never lead.
        return this.isSupportedGroupType(data.getString(TAG_GROUP_TYPE))
                && "traveler_leader".equals(data.getString(TAG_GROUP_ROLE));
    }

    private boolean isSupportedGroupType(String groupType) {
        return "traveler_group_world_event".equals(groupType)
                || "armed_traveler_group_world_event".equals(groupType)
                || FAMILY_GROUP_TYPE.equals(groupType);
    }

    private boolean shouldPickNewTarget() {
        if (this.targetPos == null) {
            return true;
        }

        if (this.mob.distanceToSqr(this.targetPos) <= ARRIVAL_DISTANCE_SQR) {
            return true;
        }

        return this.targetTime >= MAX_TARGET_TIME || this.stuckTime >= STUCK_TIMEOUT;
    }

    private Vec3 findNextTarget() {
        if (!(this.mob.level() instanceof ServerLevel level)) {
            return null;
        }

        RandomSource random = this.mob.getRandom();
        BlockPos origin = this.mob.blockPosition();
        this.ensureTravelAngle(random);

        for (int attempt = 0; attempt < 12; ++attempt) {
            // The first 8 attempts stay within 45 degrees of the heading, and the last 4 may turn
            // up to 180 degrees either way.
            float maxTurn = attempt >= BIG_TURN_AFTER_FAILED_ATTEMPTS ? (float) Math.PI : MAX_TURN_ANGLE_RADIANS;
            // With travelAngle 0 and nextFloat 0.75, the offset is (0.75 * 2 - 1) * 45 degrees,
            // giving 22.5 degrees.
            float angle = this.travelAngle + (random.nextFloat() * 2.0F - 1.0F) * maxTurn;
            // nextInt(33) yields 0 to 32, so the distance ranges from 32 to 64 inclusive.
            int distance = MIN_TARGET_DISTANCE + random.nextInt(MAX_TARGET_DISTANCE - MIN_TARGET_DISTANCE + 1);
            // At angle 0 and distance 40 the offset is (40, 0), and at 90 degrees it is (0, 40).
            int offsetX = (int) Math.round(Math.cos(angle) * distance);
            int offsetZ = (int) Math.round(Math.sin(angle) * distance);
            BlockPos sample = origin.offset(offsetX, 0, offsetZ);

            // Unloaded samples are skipped, so the search never reaches into unloaded chunks.
            if (!level.isLoaded(sample)) {
                continue;
            }

            // The Y is taken from the heightmap that ignores leaves, so only the column's X and Z
            // come from the sample.
            BlockPos surface = level.getHeightmapPos(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, sample);
            if (this.isValidSurface(level, surface)) {
                // The heading is saved only on success, so the next search fans out from the
                // direction just taken.
                this.travelAngle = angle;
                this.hasTravelAngle = true;
                return Vec3.atBottomCenterOf(surface);
            }
        }

        // After 12 failures a random new heading is set, so the next search tries elsewhere
        // instead of repeating the same arc.
        this.travelAngle = random.nextFloat() * ((float) Math.PI * 2.0F);
        this.hasTravelAngle = true;
        return null;
    }

    private void ensureTravelAngle(RandomSource random) {
        if (this.hasTravelAngle) {
            return;
        }

        Vec3 motion = this.mob.getDeltaMovement();
        Vec3 horizontalMotion = new Vec3(motion.x, 0.0D, motion.z);
        // 0.04 squared means faster than 0.2 blocks per tick sideways, so a mob already walking
        // keeps its direction.
        if (horizontalMotion.lengthSqr() > 0.04D) {
            this.travelAngle = (float) Math.atan2(horizontalMotion.z, horizontalMotion.x);
            this.hasTravelAngle = true;
            return;
        }

        Vec3 view = this.mob.getViewVector(1.0F);
        Vec3 horizontalView = new Vec3(view.x, 0.0D, view.z);
        // The tiny threshold only rejects a view pointing straight up or down, which has no
        // horizontal direction.
        if (horizontalView.lengthSqr() > 0.0001D) {
            this.travelAngle = (float) Math.atan2(horizontalView.z, horizontalView.x);
            this.hasTravelAngle = true;
            return;
        }

        this.travelAngle = random.nextFloat() * ((float) Math.PI * 2.0F);
        this.hasTravelAngle = true;
    }

    private boolean isValidSurface(ServerLevel level, BlockPos pos) {
        // A valid target has both blocks loaded, open sky, no fluid at foot or head height, and a
        // solid block to stand on.
        return level.isLoaded(pos)
                && level.isLoaded(pos.above())
                && level.canSeeSkyFromBelowWater(pos)
                && level.getFluidState(pos).isEmpty()
                && level.getFluidState(pos.above()).isEmpty()
                && level.getBlockState(pos.below()).blocksMotion();
    }

    private void moveToTarget() {
        if (this.targetPos != null) {
            this.mob.getNavigation().moveTo(this.targetPos.x, this.targetPos.y, this.targetPos.z, this.speedModifier);
        }
    }
}
