/*
 * Makes a traveler companion walk in formation beside the nearest living leader of its group.
 * Matching uses the group id, a supported group type and role tags in persistent data. canUse
 * finds the leader and a formation point, and starts when the point is over 4 blocks away, the
 * leader is over 10 blocks away, or the leader is moving. The point is the leader's position plus
 * a slot offset built from the leader's heading. It is pushed ahead while the leader travels, then
 * moved onto a nearby open surface block. While the goal runs, tick finds the leader again and
 * re-paths every 15 to 25 ticks, and sooner when the leader travels and the path is done or the
 * mob has drifted over 3 blocks from the point.
 */
package com.renratec.villagerpatrols.entity.goal;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class TravelerGroupFollowLeaderGoal extends Goal {
    private static final String TAG_GROUP_ID = "villagerpatrols_group_id";
    private static final String TAG_GROUP_TYPE = "villagerpatrols_group_type";
    private static final String TAG_GROUP_ROLE = "villagerpatrols_group_role";
    private static final double SEARCH_RADIUS = 48.0D;
    /**
     * Ordinary companions stand 2.5 blocks from the leader; family companions stand 1.2 blocks
     * away.
     */
    private static final double FORMATION_DISTANCE = 2.5D;
    private static final double FAMILY_FORMATION_DISTANCE = 1.2D;
    /**
     * Comfort radii are given squared: 2 blocks for ordinary groups and 0.9 blocks for families.
     * Inside this radius the companion counts as in place.
     */
    private static final double COMFORT_RADIUS_SQR = 4.0D;
    private static final double FAMILY_COMFORT_RADIUS_SQR = 0.81D;
    /**
     * The goal starts when the formation point is more than 4 blocks away (16 squared).
     */
    private static final double START_FOLLOW_DISTANCE_SQR = 16.0D;
    /**
     * More than 10 blocks (100 squared) from the leader, the companion keeps following and uses
     * the catch-up speed.
     */
    private static final double FAR_DISTANCE_SQR = 100.0D;
    /**
     * Ordinary following is capped at 0.45, and catching up is raised to at least 0.55, whatever
     * speedModifier is.
     */
    private static final double FOLLOW_SPEED = 0.45D;
    private static final double CATCH_UP_SPEED = 0.55D;
    /**
     * While the leader moves, the formation point is pushed 0.75 blocks along its heading.
     */
    private static final double SOFT_ADVANCE_DISTANCE = 0.75D;
    /**
     * The leader counts as moving when its horizontal speed is above 0.1 blocks per tick (0.01
     * squared), or while its navigation still has a path.
     */
    private static final double LEADER_MOVING_DISTANCE_SQR = 0.01D;
    /**
     * Drifting more than 3 blocks (9 squared) from the point while the leader travels triggers an
     * immediate re-path in tick.
     */
    private static final double HARD_CORRECTION_DISTANCE_SQR = 9.0D;
    private static final String FAMILY_GROUP_TYPE = "traveler_family_world_event";
    private static final int REPATH_INTERVAL_MIN_TICKS = 15;
    private static final int REPATH_INTERVAL_MAX_TICKS = 25;

    private final PathfinderMob mob;
    private final double speedModifier;

    /**
     * Set in canUse and refreshed by tick; stop clears it. Any method that reads the leader's
     * motion needs it to be non-null first.
     */
    private PathfinderMob leader;
    private Vec3 targetPos;
    private int nextPathTick;

    public TravelerGroupFollowLeaderGoal(PathfinderMob mob, double speedModifier) {
        this.mob = mob;
        this.speedModifier = speedModifier;
        this.setFlags(EnumSet.of(Goal.Flag.MOVE));
    }

    @Override
    public boolean canUse() {
        if (!isEligibleCompanion()) {
            return false;
        }

        this.leader = findLeader();
        this.targetPos = resolveFormationTarget();
        // When no leader is found, resolveFormationTarget returns null, so shouldStartFollowing is
        // never called with a null leader.
        return targetPos != null && shouldStartFollowing(targetPos);
    }

    @Override
    public boolean canContinueToUse() {
        if (!isEligibleCompanion() || leader == null || !leader.isAlive()) {
            return false;
        }

        // The formation point is recomputed on every check. Each recompute also runs an entity
        // search to find this companion's slot.
        targetPos = resolveFormationTarget();
        // A traveling leader keeps the goal active even when the companion is already inside its
        // comfort radius.
        return isEligibleCompanion()
                && targetPos != null
                && (mob.distanceToSqr(targetPos) > getComfortRadiusSqr()
                || mob.distanceToSqr(leader) > FAR_DISTANCE_SQR
                || isLeaderTraveling());
    }

    @Override
    public void start() {
        // Zero makes the first tick find the leader again and re-path at once.
        nextPathTick = 0;
        moveToFormation();
    }

    @Override
    public void stop() {
        leader = null;
        targetPos = null;
        mob.getNavigation().stop();
    }

    @Override
    public void tick() {
        if (leader == null || targetPos == null) {
            return;
        }

        // Fast correction: while the leader travels and the path has ended, or the mob is over 3
        // blocks from the point, the mob re-paths at once instead of waiting for the interval.
        if (isLeaderTraveling() && (mob.getNavigation().isDone() || mob.distanceToSqr(targetPos) > HARD_CORRECTION_DISTANCE_SQR)) {
            leader = findLeader();
            // A null result leaves leader null, so the next tick returns early and
            // canContinueToUse ends the goal.
            if (leader != null) {
                targetPos = resolveFormationTarget();
                moveToFormation();
            }
        }

        if (--nextPathTick <= 0) {
            // The interval is between 15 and 25 ticks, drawn again after each re-path.
            nextPathTick = randomRepathInterval();
            leader = findLeader();
            if (leader != null) {
                targetPos = resolveFormationTarget();
                moveToFormation();
            }
        }
    }

    private boolean isEligibleCompanion() {
        // Companions that are riding or leashed never follow.
        if (mob.level().isClientSide() || !mob.isAlive() || mob.isPassenger() || mob.isLeashed()) {
            return false;
        }

        // Unlike the guard goals, any target blocks following, living or not.
        if (mob.getTarget() != null || mob.isAggressive()) {
            return false;
        }

        CompoundTag data = mob.getPersistentData();
        return data.contains(TAG_GROUP_ID)
                && isSupportedGroupType(data.getString(TAG_GROUP_TYPE))
                && "traveler_companion".equals(data.getString(TAG_GROUP_ROLE));
    }

    private PathfinderMob findLeader() {
        String groupId = mob.getPersistentData().getString(TAG_GROUP_ID);
        // inflate grows the mob's bounding box by 48 blocks on X and Z and by 8 on Y, on each
        // side.
        AABB searchBox = mob.getBoundingBox().inflate(SEARCH_RADIUS, 8.0D, SEARCH_RADIUS);

        List<PathfinderMob> leaders = mob.level().getEntitiesOfClass(
                PathfinderMob.class,
                searchBox,
                candidate -> isMatchingLeader(candidate, groupId)
        );

        PathfinderMob nearestLeader = null;
        double nearestDistance = Double.MAX_VALUE;
        // The nearest match wins; on an exact tie the first one listed is kept.
        for (PathfinderMob candidate : leaders) {
            double distance = mob.distanceToSqr(candidate);
            if (distance < nearestDistance) {
                nearestDistance = distance;
                nearestLeader = candidate;
            }
        }

        return nearestLeader;
    }

    private boolean isMatchingLeader(PathfinderMob candidate, String groupId) {
        if (candidate == mob || !candidate.isAlive()) {
            return false;
        }

        CompoundTag data = candidate.getPersistentData();
        return groupId.equals(data.getString(TAG_GROUP_ID))
                && isSupportedGroupType(data.getString(TAG_GROUP_TYPE))
                && "traveler_leader".equals(data.getString(TAG_GROUP_ROLE));
    }

    private boolean isSupportedGroupType(String groupType) {
        return "traveler_group_world_event".equals(groupType)
                || "armed_traveler_group_world_event".equals(groupType)
                || FAMILY_GROUP_TYPE.equals(groupType);
    }

    private boolean shouldStartFollowing(Vec3 formationTarget) {
        return mob.distanceToSqr(formationTarget) > START_FOLLOW_DISTANCE_SQR
                || mob.distanceToSqr(leader) > FAR_DISTANCE_SQR
                || isLeaderTraveling();
    }

    private Vec3 resolveFormationTarget() {
        if (leader == null) {
            return null;
        }

        Vec3 desiredTarget = leader.position().add(resolveFormationOffset());
        if (isLeaderTraveling()) {
            desiredTarget = desiredTarget.add(resolveLeaderForward().scale(SOFT_ADVANCE_DISTANCE));
        }

        if (!(mob.level() instanceof ServerLevel level)) {
            return desiredTarget;
        }

        return findNavigableTarget(level, desiredTarget);
    }

    private Vec3 resolveFormationOffset() {
        Vec3 forward = resolveLeaderForward();
        // The side vector is forward turned a quarter turn in the horizontal plane; forward
        // (0,0,1) gives side (-1,0,0).
        Vec3 side = new Vec3(-forward.z, 0.0D, forward.x);
        String groupType = mob.getPersistentData().getString(TAG_GROUP_TYPE);
        // Families stand 1.2 blocks to one side of the leader, alternating sides by slot.
        if (FAMILY_GROUP_TYPE.equals(groupType)) {
            // Even slots go along +side and odd slots along -side. With forward (0,0,1), slot 0
            // stands 1.2 blocks toward -X and slot 1 stands 1.2 blocks toward +X.
            double sideSign = (findCompanionFormationSlot() & 1) == 0 ? 1.0D : -1.0D;
            return side.scale(FAMILY_FORMATION_DISTANCE * sideSign);
        }

        int slot = findCompanionFormationSlot();
        // Slots 0 and 1 flank the leader 2.5 blocks out. Slots 2 and 3 use the same sides but sit
        // 2.125 blocks behind (2.5 × 0.85).
        return switch (slot) {
            case 0 -> side.scale(FORMATION_DISTANCE);
            case 1 -> side.scale(-FORMATION_DISTANCE);
            case 2 -> side.scale(FORMATION_DISTANCE).add(forward.scale(-FORMATION_DISTANCE * 0.85D));
            default -> side.scale(-FORMATION_DISTANCE).add(forward.scale(-FORMATION_DISTANCE * 0.85D));
        };
    }

    private int findCompanionFormationSlot() {
        String groupId = mob.getPersistentData().getString(TAG_GROUP_ID);
        AABB searchBox = mob.getBoundingBox().inflate(SEARCH_RADIUS, 8.0D, SEARCH_RADIUS);
        List<PathfinderMob> companions = new ArrayList<>(mob.level().getEntitiesOfClass(
                PathfinderMob.class,
                searchBox,
                candidate -> isMatchingCompanion(candidate, groupId)
        ));

        // Sorting by UUID gives the same order to every companion that sees the same set of
        // companions, so each takes its own index. With five companions, the fifth wraps to slot 0
        // and shares a place with the first.
        companions.sort(Comparator.comparing(Entity::getUUID));
        for (int index = 0; index < companions.size(); index++) {
            if (companions.get(index).getUUID().equals(mob.getUUID())) {
                return index % 4;
            }
        }

        // When the mob is not in the list, its slot comes from its UUID hash mod 4, which stays
        // the same across calls.
        return Mth.abs(mob.getUUID().hashCode()) % 4;
    }

    private boolean isMatchingCompanion(PathfinderMob candidate, String groupId) {
        // Unlike the leader check, this check does not exclude the mob itself, so it appears in
        // its own sorted list.
        if (!candidate.isAlive()) {
            return false;
        }

        CompoundTag data = candidate.getPersistentData();
        return groupId.equals(data.getString(TAG_GROUP_ID))
                && isSupportedGroupType(data.getString(TAG_GROUP_TYPE))
                && "traveler_companion".equals(data.getString(TAG_GROUP_ROLE));
    }

    private Vec3 resolveLeaderForward() {
        Vec3 motion = leader.getDeltaMovement();
        Vec3 horizontalMotion = new Vec3(motion.x, 0.0D, motion.z);
        // The heading comes from horizontal motion faster than 0.2 blocks per tick (0.04 squared).
        // Below that it falls back to the look direction, and to +Z if the leader looks straight
        // up or down. A leader moving between 0.1 and 0.2 counts as traveling but is steered by
        // its look.
        if (horizontalMotion.lengthSqr() > 0.04D) {
            return horizontalMotion.normalize();
        }

        Vec3 view = leader.getViewVector(1.0F);
        Vec3 horizontalView = new Vec3(view.x, 0.0D, view.z);
        if (horizontalView.lengthSqr() > 0.0001D) {
            return horizontalView.normalize();
        }

        return new Vec3(0.0D, 0.0D, 1.0D);
    }

    private Vec3 findNavigableTarget(ServerLevel level, Vec3 desiredTarget) {
        // The center column is tried first, then the four edge neighbors, then the diagonals. The
        // first loaded column with a valid surface wins.
        int[][] offsets = {
                {0, 0},
                {1, 0},
                {-1, 0},
                {0, 1},
                {0, -1},
                {1, 1},
                {-1, 1},
                {1, -1},
                {-1, -1}
        };

        int baseX = Mth.floor(desiredTarget.x);
        int baseZ = Mth.floor(desiredTarget.z);
        for (int[] offset : offsets) {
            // The offset is taken from the leader's block, so the sample lands on column
            // (baseX+dx, baseZ+dz) at the leader's Y. The heightmap lookup then replaces Y with
            // the surface height.
            BlockPos sample = leader.blockPosition().offset(baseX - leader.getBlockX() + offset[0], 0, baseZ - leader.getBlockZ() + offset[1]);
            if (!level.isLoaded(sample)) {
                continue;
            }

            BlockPos surface = level.getHeightmapPos(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, sample);
            if (isValidSurface(level, surface)) {
                // atBottomCenterOf centers the point in the block; surface (10,64,-3) gives
                // (10.5,64,-2.5).
                return Vec3.atBottomCenterOf(surface);
            }
        }

        // If none of the nine columns qualifies, the unadjusted point is used, so following
        // continues anyway.
        return desiredTarget;
    }

    private boolean isValidSurface(ServerLevel level, BlockPos pos) {
        // A valid surface needs loaded feet and head blocks, open sky, no fluid at the feet or
        // head, and a motion-blocking block underneath.
        return level.isLoaded(pos)
                && level.isLoaded(pos.above())
                && level.canSeeSkyFromBelowWater(pos)
                && level.getFluidState(pos).isEmpty()
                && level.getFluidState(pos.above()).isEmpty()
                && level.getBlockState(pos.below()).blocksMotion();
    }

    private int randomRepathInterval() {
        // 15 + nextInt(11) gives 15 to 25 inclusive.
        return REPATH_INTERVAL_MIN_TICKS + mob.getRandom().nextInt(REPATH_INTERVAL_MAX_TICKS - REPATH_INTERVAL_MIN_TICKS + 1);
    }

    private double getComfortRadiusSqr() {
        return FAMILY_GROUP_TYPE.equals(mob.getPersistentData().getString(TAG_GROUP_TYPE))
                ? FAMILY_COMFORT_RADIUS_SQR
                : COMFORT_RADIUS_SQR;
    }

    private boolean isLeaderTraveling() {
        if (leader == null) {
            return false;
        }

        Vec3 motion = leader.getDeltaMovement();
        Vec3 horizontalMotion = new Vec3(motion.x, 0.0D, motion.z);
        // A leader that is standing still but still has a path counts as traveling.
        return horizontalMotion.lengthSqr() > LEADER_MOVING_DISTANCE_SQR || !leader.getNavigation().isDone();
    }

    private void moveToFormation() {
        if (leader == null || targetPos == null) {
            return;
        }

        // When the companion is already in place, near the leader, and the leader is idle,
        // navigation stops instead of pathing to a point the companion already stands on.
        if (mob.distanceToSqr(targetPos) <= getComfortRadiusSqr() && mob.distanceToSqr(leader) <= FAR_DISTANCE_SQR && !isLeaderTraveling()) {
            mob.getNavigation().stop();
            return;
        }

        // With speedModifier 0.5, for example, a far companion moves at max(0.5, 0.55) = 0.55 and
        // a near one at min(0.5, 0.45) = 0.45.
        double speed = mob.distanceToSqr(leader) > FAR_DISTANCE_SQR
                ? Math.max(speedModifier, CATCH_UP_SPEED)
                : Math.min(speedModifier, FOLLOW_SPEED);
        mob.getNavigation().moveTo(targetPos.x, targetPos.y, targetPos.z, speed);
    }

}
