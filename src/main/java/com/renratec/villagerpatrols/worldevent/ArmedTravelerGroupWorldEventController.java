/*
 * Steers mobs tagged as members of an armed traveler group event: leaders wander between distant
 * surface points, and companions keep formation around the nearest matching leader. tickMob is the
 * per-mob entry point. It prunes stale state at most once per game-time value, applies equipment,
 * and ignores villager entities, non-pathfinding mobs and any mob that has a target or is
 * aggressive. It then routes leaders to tickLeader and companions to tickFollower. Travel state
 * lives in two static maps keyed by UUID and shared by every level, so leader headings and
 * follower re-path countdowns persist between ticks.
 */
package com.renratec.villagerpatrols.worldevent;

import com.renratec.villagerpatrols.entity.ArmedTravelerEquipment;
import com.renratec.villagerpatrols.entity.FemaleVillagerEntity;
import com.renratec.villagerpatrols.entity.MaleVillagerEntity;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class ArmedTravelerGroupWorldEventController {
    private static final String TAG_GROUP_ID = "villagerpatrols_group_id";
    private static final String TAG_GROUP_TYPE = "villagerpatrols_group_type";
    private static final String TAG_GROUP_ROLE = "villagerpatrols_group_role";
    /**
     * Horizontal inflation for leader and companion lookups; the vertical inflation is a fixed 8
     * blocks.
     */
    private static final double SEARCH_RADIUS = 48.0D;
    private static final double FORMATION_DISTANCE = 2.5D;
    /**
     * Squared distances: comfort is 2 blocks, far is 10 blocks, and hard correction is 3 blocks
     * from the formation slot.
     */
    private static final double COMFORT_RADIUS_SQR = 4.0D;
    private static final double FAR_DISTANCE_SQR = 100.0D;
    private static final double FOLLOW_SPEED = 0.45D;
    private static final double CATCH_UP_SPEED = 0.55D;
    private static final double SOFT_ADVANCE_DISTANCE = 0.75D;
    /**
     * Squared horizontal speed of 0.01, which is 0.1 blocks per tick, above which the leader
     * counts as moving.
     */
    private static final double LEADER_MOVING_DISTANCE_SQR = 0.01D;
    private static final double HARD_CORRECTION_DISTANCE_SQR = 9.0D;
    private static final int MIN_TARGET_DISTANCE = 32;
    private static final int MAX_TARGET_DISTANCE = 64;
    /**
     * A leader abandons a target after 200 ticks, or after 60 ticks without moving 2 blocks (the
     * squared MIN_PROGRESS_DISTANCE_SQR of 4).
     */
    private static final int MAX_TARGET_TIME = 200;
    private static final int STUCK_TIMEOUT = 60;
    /**
     * Of the 12 target attempts, the first 8 stay within 45 degrees of the current heading and the
     * rest may turn up to 180 degrees.
     */
    private static final int BIG_TURN_AFTER_FAILED_ATTEMPTS = 8;
    private static final double ARRIVAL_DISTANCE_SQR = 9.0D;
    private static final double MIN_PROGRESS_DISTANCE_SQR = 4.0D;
    private static final float MAX_TURN_ANGLE_RADIANS = (float) Math.toRadians(45.0D);
    /**
     * Per-leader travel state, kept only in memory and keyed by UUID. An entry is dropped when the
     * leader is a passenger or leashed, or is no longer loaded in any level.
     */
    private static final Map<java.util.UUID, LeaderState> LEADERS = new HashMap<>();
    /**
     * Per-companion countdown of ticks until the next forced re-path.
     */
    private static final Map<java.util.UUID, Integer> FOLLOWERS = new HashMap<>();
    /**
     * Game time of the last prune; Long.MIN_VALUE makes the first call prune.
     */
    private static long lastPruneTime = Long.MIN_VALUE;

    private ArmedTravelerGroupWorldEventController() {
    }

    public static void tickMob(Mob mob) {
        if (!(mob.level() instanceof ServerLevel serverLevel)) {
            return;
        }
        // Pruning runs before the group-type check, so any ticking server mob can trigger it, but
        // only once per game-time value.
        pruneStaleEntries(serverLevel);
        if (!"armed_traveler_group_world_event".equals(mob.getPersistentData().getString(TAG_GROUP_TYPE))) {
            return;
        }
        // Equipment is ensured for every group member, including villager entities that are
        // skipped just below.
        ArmedTravelerEquipment.ensureEquipment(mob);
        if (mob instanceof MaleVillagerEntity || mob instanceof FemaleVillagerEntity || !(mob instanceof PathfinderMob pathfinderMob)) {
            return;
        }
        // Combat takes priority: the travel logic leaves navigation alone while the mob has a
        // target or is aggressive.
        if (pathfinderMob.getTarget() != null || pathfinderMob.isAggressive()) {
            return;
        }

        String role = mob.getPersistentData().getString(TAG_GROUP_ROLE);
        if ("traveler_leader".equals(role)) {
            tickLeader(serverLevel, pathfinderMob);
            return;
        }
        if ("traveler_companion".equals(role)) {
            tickFollower(pathfinderMob);
        }
    }

    private static void tickLeader(ServerLevel serverLevel, PathfinderMob leader) {
        // Dropping the state means a freed leader starts with a fresh LeaderState and derives a
        // new heading.
        if (leader.isPassenger() || leader.isLeashed()) {
            LEADERS.remove(leader.getUUID());
            leader.getNavigation().stop();
            return;
        }

        LeaderState state = LEADERS.computeIfAbsent(leader.getUUID(), ignored -> new LeaderState());
        // A new target is chosen when there is none, when the leader is within 3 blocks of it,
        // after 200 ticks, or after 60 stuck ticks. The counters and the progress anchor are reset
        // along with it.
        if (state.targetPos == null || shouldPickNewTarget(leader, state.targetPos, state.targetTime, state.stuckTime)) {
            state.targetPos = findNextTarget(serverLevel, leader, state);
            state.targetTime = 0;
            state.stuckTime = 0;
            state.lastProgressPos = leader.position();
        }
        // findNextTarget returns null after 12 failed attempts; since targetPos stays null, the
        // search repeats on the next tick.
        if (state.targetPos == null) {
            return;
        }

        state.targetTime++;
        leader.getLookControl().setLookAt(state.targetPos.x, state.targetPos.y, state.targetPos.z);
        Vec3 currentPos = leader.position();
        // The anchor moves only after 2 blocks of displacement, so slow movement still
        // accumulates. For example, at 0.1 blocks per tick the anchor advances every 20 ticks,
        // which keeps stuckTime below 60.
        if (state.lastProgressPos != null) {
            if (currentPos.distanceToSqr(state.lastProgressPos) >= MIN_PROGRESS_DISTANCE_SQR) {
                state.lastProgressPos = currentPos;
                state.stuckTime = 0;
            } else {
                state.stuckTime++;
            }
        } else {
            state.lastProgressPos = currentPos;
        }
        // nextPathTick starts at 0 in a new state, so the first tick paths immediately; after that
        // the leader re-paths every 10 ticks at speed 0.4.
        if (state.targetPos != null && --state.nextPathTick <= 0) {
            state.nextPathTick = 10;
            leader.getNavigation().moveTo(state.targetPos.x, state.targetPos.y, state.targetPos.z, 0.4D);
        }
    }

    private static void tickFollower(PathfinderMob follower) {
        if (follower.isPassenger() || follower.isLeashed()) {
            FOLLOWERS.remove(follower.getUUID());
            follower.getNavigation().stop();
            return;
        }

        // The leader is searched for on every tick rather than cached, so a dead or departed
        // leader is simply skipped.
        PathfinderMob leader = findLeader(follower);
        if (leader == null) {
            return;
        }

        Vec3 targetPos = resolveFormationTarget(follower, leader);
        if (targetPos == null) {
            return;
        }

        double distanceToLeader = follower.distanceToSqr(leader);
        double distanceToTarget = follower.distanceToSqr(targetPos);
        boolean leaderMoving = isLeaderTraveling(leader);

        // The follower stops only when it is within 2 blocks of its slot, within 10 blocks of the
        // leader, and the leader is idle. While the leader travels, the follower keeps steering.
        if (distanceToTarget <= COMFORT_RADIUS_SQR && distanceToLeader <= FAR_DISTANCE_SQR && !leaderMoving) {
            follower.getNavigation().stop();
            return;
        }

        // A missing entry yields -1, which forces an immediate path.
        int repathTicks = FOLLOWERS.getOrDefault(follower.getUUID(), 0) - 1;
        // Re-paths when the countdown expires, the path finishes, or the slot is more than 3
        // blocks away. The last condition can cause a re-path every tick while the follower lags
        // behind.
        if (repathTicks <= 0 || follower.getNavigation().isDone() || follower.distanceToSqr(targetPos) > HARD_CORRECTION_DISTANCE_SQR) {
            double speed = distanceToLeader > FAR_DISTANCE_SQR ? CATCH_UP_SPEED : FOLLOW_SPEED;
            follower.getNavigation().moveTo(targetPos.x, targetPos.y, targetPos.z, speed);
            // The next forced re-path comes after 15 to 25 ticks (15 + nextInt(11)), which
            // staggers companions.
            repathTicks = 15 + follower.getRandom().nextInt(11);
        }
        FOLLOWERS.put(follower.getUUID(), repathTicks);
    }

    private static void pruneStaleEntries(ServerLevel serverLevel) {
        long gameTime = serverLevel.getGameTime();
        if (gameTime == lastPruneTime) {
            return;
        }
        lastPruneTime = gameTime;
        // An entry is removed once the MountedVillagerWorldEventController check reports its UUID
        // as not loaded.
        LEADERS.keySet().removeIf(id -> !MountedVillagerWorldEventController.isLoadedAnywhere(serverLevel, id));
        FOLLOWERS.keySet().removeIf(id -> !MountedVillagerWorldEventController.isLoadedAnywhere(serverLevel, id));
    }

    private static boolean shouldPickNewTarget(PathfinderMob leader, Vec3 targetPos, int targetTime, int stuckTime) {
        if (targetPos == null) {
            return true;
        }
        if (leader.distanceToSqr(targetPos) <= ARRIVAL_DISTANCE_SQR) {
            return true;
        }
        return targetTime >= MAX_TARGET_TIME || stuckTime >= STUCK_TIMEOUT;
    }

    /**
     * Tries 12 candidates at a random distance of 32 to 64 blocks. With heading 0 and distance 40,
     * dx = 40 and dz = 0. The candidate keeps the leader's y, and the heightmap then lifts or
     * lowers it to the column surface. A success makes the chosen angle the new heading, so the
     * route drifts gradually.
     */
    private static Vec3 findNextTarget(ServerLevel serverLevel, PathfinderMob leader, LeaderState state) {
        net.minecraft.util.RandomSource random = leader.getRandom();
        ensureTravelAngle(leader, state, random);
        for (int attempt = 0; attempt < 12; attempt++) {
            float maxTurn = attempt >= BIG_TURN_AFTER_FAILED_ATTEMPTS ? (float) Math.PI : MAX_TURN_ANGLE_RADIANS;
            float angle = state.travelAngle + (random.nextFloat() * 2.0F - 1.0F) * maxTurn;
            int distance = MIN_TARGET_DISTANCE + random.nextInt(MAX_TARGET_DISTANCE - MIN_TARGET_DISTANCE + 1);
            int dx = (int) Math.round(Math.cos(angle) * distance);
            int dz = (int) Math.round(Math.sin(angle) * distance);
            BlockPos candidate = leader.blockPosition().offset(dx, 0, dz);
            if (!serverLevel.isLoaded(candidate)) {
                continue;
            }

            BlockPos surface = serverLevel.getHeightmapPos(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, candidate);
            if (isValidSurface(serverLevel, surface)) {
                state.travelAngle = angle;
                state.hasTravelAngle = true;
                return Vec3.atBottomCenterOf(surface);
            }
        }

        // After total failure the heading is randomized, so the next search explores a new
        // direction.
        state.travelAngle = random.nextFloat() * ((float) Math.PI * 2.0F);
        state.hasTravelAngle = true;
        return null;
    }

    /**
     * Runs only until a heading is set. The heading comes from horizontal velocity above 0.2
     * blocks per tick, otherwise from the view direction, otherwise at random. It uses atan2(z, x)
     * to match the cos-to-x, sin-to-z convention of findNextTarget.
     */
    private static void ensureTravelAngle(PathfinderMob leader, LeaderState state, net.minecraft.util.RandomSource random) {
        if (state.hasTravelAngle) {
            return;
        }

        Vec3 movement = leader.getDeltaMovement();
        Vec3 horizontalMovement = new Vec3(movement.x, 0.0D, movement.z);
        if (horizontalMovement.lengthSqr() > 0.04D) {
            state.travelAngle = (float) Math.atan2(horizontalMovement.z, horizontalMovement.x);
            state.hasTravelAngle = true;
            return;
        }

        Vec3 facing = leader.getViewVector(1.0F);
        Vec3 horizontalFacing = new Vec3(facing.x, 0.0D, facing.z);
        if (horizontalFacing.lengthSqr() > 0.0001D) {
            state.travelAngle = (float) Math.atan2(horizontalFacing.z, horizontalFacing.x);
            state.hasTravelAngle = true;
            return;
        }

        state.travelAngle = random.nextFloat() * ((float) Math.PI * 2.0F);
        state.hasTravelAngle = true;
    }

    /**
     * Returns the closest live leader by squared distance with the same group id, type and leader
     * role, searching 48 blocks horizontally and 8 vertically. It returns null when none is found.
     */
    private static PathfinderMob findLeader(PathfinderMob follower) {
        String targetGroupId = follower.getPersistentData().getString(TAG_GROUP_ID);
        AABB searchBox = follower.getBoundingBox().inflate(SEARCH_RADIUS, 8.0D, SEARCH_RADIUS);
        List<PathfinderMob> leaders = follower.level().getEntitiesOfClass(
                PathfinderMob.class,
                searchBox,
                candidate -> isMatchingLeader(candidate, targetGroupId, follower)
        );

        PathfinderMob nearestLeader = null;
        double nearestDistance = Double.MAX_VALUE;
        for (PathfinderMob candidate : leaders) {
            double distance = follower.distanceToSqr(candidate);
            if (distance < nearestDistance) {
                nearestDistance = distance;
                nearestLeader = candidate;
            }
        }
        return nearestLeader;
    }

    private static boolean isMatchingLeader(PathfinderMob candidate, String targetGroupId, PathfinderMob follower) {
        if (candidate == follower || !candidate.isAlive()) {
            return false;
        }

        CompoundTag candidateData = candidate.getPersistentData();
        return targetGroupId.equals(candidateData.getString(TAG_GROUP_ID))
                && "armed_traveler_group_world_event".equals(candidateData.getString(TAG_GROUP_TYPE))
                && "traveler_leader".equals(candidateData.getString(TAG_GROUP_ROLE));
    }

    /**
     * Takes the slot offset from the leader and, while the leader travels, shifts it 0.75 blocks
     * ahead. On a server level the result is then snapped to a valid surface nearby.
     */
    private static Vec3 resolveFormationTarget(PathfinderMob follower, PathfinderMob leader) {
        Vec3 offset = resolveFormationOffset(follower, leader);
        Vec3 basePosition = leader.position().add(offset);
        if (isLeaderTraveling(leader)) {
            basePosition = basePosition.add(resolveLeaderForward(leader).scale(SOFT_ADVANCE_DISTANCE));
        }

        if (follower.level() instanceof ServerLevel serverLevel) {
            return findNavigableTarget(serverLevel, leader, basePosition);
        }
        return basePosition;
    }

    /**
     * The side vector is forward rotated a quarter turn. With forward (0,0,1) it is (-1,0,0), so
     * slot 0 is (-2.5,0,0) and slot 2 is (-2.5,0,-2.125). Slots 1 and 3 mirror these on the
     * opposite side, and slots 2 and 3 sit 2.125 blocks behind.
     */
    private static Vec3 resolveFormationOffset(PathfinderMob follower, PathfinderMob leader) {
        Vec3 forward = resolveLeaderForward(leader);
        Vec3 right = new Vec3(-forward.z, 0.0D, forward.x);
        int slot = findCompanionFormationSlot(follower);
        return switch (slot) {
            case 0 -> right.scale(FORMATION_DISTANCE);
            case 1 -> right.scale(-FORMATION_DISTANCE);
            case 2 -> right.scale(FORMATION_DISTANCE).add(forward.scale(-(FORMATION_DISTANCE * 0.85D)));
            default -> right.scale(-FORMATION_DISTANCE).add(forward.scale(-(FORMATION_DISTANCE * 0.85D)));
        };
    }

    /**
     * Sorting by UUID gives every companion the same ordering, so up to four companions get
     * distinct slots; a fifth shares slot 0. If the follower is not in the list, its slot comes
     * from its UUID hash.
     */
    private static int findCompanionFormationSlot(PathfinderMob follower) {
        String targetGroupId = follower.getPersistentData().getString(TAG_GROUP_ID);
        AABB searchBox = follower.getBoundingBox().inflate(SEARCH_RADIUS, 8.0D, SEARCH_RADIUS);
        List<PathfinderMob> companions = new ArrayList<>(follower.level().getEntitiesOfClass(
                PathfinderMob.class,
                searchBox,
                candidate -> isMatchingCompanion(candidate, targetGroupId)
        ));
        companions.sort(Comparator.comparing(Entity::getUUID));

        for (int index = 0; index < companions.size(); index++) {
            if (companions.get(index).getUUID().equals(follower.getUUID())) {
                return index % 4;
            }
        }
        return Mth.abs(follower.getUUID().hashCode()) % 4;
    }

    private static boolean isMatchingCompanion(PathfinderMob candidate, String targetGroupId) {
        if (!candidate.isAlive()) {
            return false;
        }

        CompoundTag candidateData = candidate.getPersistentData();
        return targetGroupId.equals(candidateData.getString(TAG_GROUP_ID))
                && "armed_traveler_group_world_event".equals(candidateData.getString(TAG_GROUP_TYPE))
                && "traveler_companion".equals(candidateData.getString(TAG_GROUP_ROLE));
    }

    /**
     * Prefers the direction of horizontal velocity above 0.2 blocks per tick, then the view
     * direction, then +Z, so the result is always a horizontal unit vector.
     */
    private static Vec3 resolveLeaderForward(PathfinderMob leader) {
        Vec3 movement = leader.getDeltaMovement();
        Vec3 horizontalMovement = new Vec3(movement.x, 0.0D, movement.z);
        if (horizontalMovement.lengthSqr() > 0.04D) {
            return horizontalMovement.normalize();
        }

        Vec3 facing = leader.getViewVector(1.0F);
        Vec3 horizontalFacing = new Vec3(facing.x, 0.0D, facing.z);
        if (horizontalFacing.lengthSqr() > 0.0001D) {
            return horizontalFacing.normalize();
        }
        return new Vec3(0.0D, 0.0D, 1.0D);
    }

    /**
     * Scans a 3x3 block area around the floored target: centre first, then the four edges, then
     * the corners. It returns the bottom centre of the first valid surface, or the unchecked
     * desired target if none qualifies.
     */
    private static Vec3 findNavigableTarget(ServerLevel serverLevel, PathfinderMob leader, Vec3 desiredTarget) {
        int[][] offsets = new int[][]{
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
            // Offsetting from the leader's block position cancels out to column (baseX + dx, baseZ
            // + dz) at the leader's y.
            BlockPos candidate = leader.blockPosition().offset(baseX - leader.getBlockX() + offset[0], 0, baseZ - leader.getBlockZ() + offset[1]);
            if (!serverLevel.isLoaded(candidate)) {
                continue;
            }

            BlockPos surface = serverLevel.getHeightmapPos(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, candidate);
            if (isValidSurface(serverLevel, surface)) {
                return Vec3.atBottomCenterOf(surface);
            }
        }
        return desiredTarget;
    }

    /**
     * The leader counts as traveling when it moves faster than 0.1 blocks per tick horizontally or
     * still has an active path.
     */
    private static boolean isLeaderTraveling(PathfinderMob leader) {
        Vec3 movement = leader.getDeltaMovement();
        Vec3 horizontalMovement = new Vec3(movement.x, 0.0D, movement.z);
        return horizontalMovement.lengthSqr() > LEADER_MOVING_DISTANCE_SQR || !leader.getNavigation().isDone();
    }

    /**
     * The spot must be loaded along with the block above it, see the sky, hold no fluid at either
     * height, and stand on a motion-blocking block.
     */
    private static boolean isValidSurface(ServerLevel serverLevel, BlockPos pos) {
        return serverLevel.isLoaded(pos)
                && serverLevel.isLoaded(pos.above())
                && serverLevel.canSeeSkyFromBelowWater(pos)
                && serverLevel.getFluidState(pos).isEmpty()
                && serverLevel.getFluidState(pos.above()).isEmpty()
                && serverLevel.getBlockState(pos.below()).blocksMotion();
    }

    private static final class LeaderState {
        private Vec3 targetPos;
        private Vec3 lastProgressPos;
        private float travelAngle;
        private boolean hasTravelAngle;
        /**
         * Countdown to the next moveTo; targetTime counts ticks since the target was chosen, and
         * stuckTime counts ticks without 2 blocks of progress.
         */
        private int nextPathTick;
        private int targetTime;
        private int stuckTime;
    }
}
