/*
 * Steers the leader of a desert camel traveler group toward random surface points 24–48 blocks
 * away, holding a roughly steady heading, but only while its own leashed camel is within 7 blocks.
 * Per-leader progress lives in the static LEADER_STATES map keyed by UUID. An entry is created
 * lazily, dropped whenever the leader stops qualifying, and stale entries are pruned when a new
 * leader is added. tickMob routes only leader-role mobs of this group type to tickLeader.
 * shouldCleanupBrokenEvent is a separate query reporting whether a leader or camel has lost its
 * partner.
 */
package com.renratec.villagerpatrols.worldevent;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.animal.camel.Camel;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class DesertCamelTravelerWorldEventController {
    /**
     * These tag keys must match the copies in DesertCamelTravelerWorldEvent.
     */
    private static final String TAG_GROUP_ID = "villagerpatrols_group_id";
    private static final String TAG_GROUP_TYPE = "villagerpatrols_group_type";
    private static final String TAG_GROUP_ROLE = "villagerpatrols_group_role";

    private static final double SEARCH_RADIUS = 48.0D;
    /**
     * The value is squared to 49 so it can be compared with distanceToSqr without a square root.
     */
    private static final double CAMEL_WAIT_DISTANCE_SQR = 7.0D * 7.0D;
    private static final int MIN_TARGET_DISTANCE = 24;
    private static final int MAX_TARGET_DISTANCE = 48;
    /**
     * MAX_TARGET_TIME and STUCK_TIMEOUT are counted in calls to tickLeader, since each counter
     * rises by one per call.
     */
    private static final int MAX_TARGET_TIME = 200;
    private static final int STUCK_TIMEOUT = 60;
    private static final int BIG_TURN_AFTER_FAILED_ATTEMPTS = 8;
    private static final double ARRIVAL_DISTANCE_SQR = 3.0D * 3.0D;
    private static final double MIN_PROGRESS_DISTANCE_SQR = 2.0D * 2.0D;
    private static final float MAX_TURN_ANGLE_RADIANS = (float) Math.toRadians(45.0D);
    private static final double LEADER_SPEED = 0.38D;

    /**
     * This map holds state shared across every level, keyed by leader UUID. It is only cleaned by
     * the remove calls in tickLeader and by pruning.
     */
    private static final Map<UUID, TravelState> LEADER_STATES = new HashMap<>();

    private DesertCamelTravelerWorldEventController() {
    }

    public static void tickMob(Mob mob) {
        if (!(mob.level() instanceof ServerLevel level)) {
            return;
        }
        if (!DesertCamelTravelerWorldEvent.GROUP_TYPE.equals(mob.getPersistentData().getString(TAG_GROUP_TYPE))) {
            return;
        }
        if (DesertCamelTravelerWorldEvent.LEADER_ROLE.equals(mob.getPersistentData().getString(TAG_GROUP_ROLE))) {
            tickLeader(level, mob);
        }
    }

    private static void tickLeader(ServerLevel level, Mob mob) {
        // Only a PathfinderMob has navigation, so any other leader just has its state cleared.
        if (!(mob instanceof PathfinderMob leader)) {
            LEADER_STATES.remove(mob.getUUID());
            return;
        }
        // A leader that is fighting, riding, or leashed is left to its own AI. Dropping its state
        // means a fresh heading is computed when control resumes.
        if (leader.getTarget() != null || leader.isAggressive() || leader.isPassenger() || leader.isLeashed()) {
            LEADER_STATES.remove(leader.getUUID());
            return;
        }

        Camel camel = findGroupCamel(level, leader);
        if (camel == null) {
            leader.getNavigation().stop();
            LEADER_STATES.remove(leader.getUUID());
            return;
        }
        camel.standUpInstantly();
        // When the camel lags, the leader halts but keeps its state, so the current target is
        // resumed once the camel catches up.
        if (leader.distanceToSqr(camel) > CAMEL_WAIT_DISTANCE_SQR) {
            leader.getNavigation().stop();
            return;
        }

        if (!LEADER_STATES.containsKey(leader.getUUID())) {
            // Pruning runs only when a new leader enters the map. isLoadedAndAlive searches every
            // level, so this cost is paid once per new entry rather than on every call.
            LEADER_STATES.keySet().removeIf(id -> !isLoadedAndAlive(level, id));
        }
        TravelState state = LEADER_STATES.computeIfAbsent(leader.getUUID(), ignored -> new TravelState());
        // A new target also resets the timers and the progress anchor, so the stuck and timeout
        // checks measure against the new leg only.
        if (state.targetPos == null || shouldPickNewTarget(leader, state)) {
            state.targetPos = findNextTarget(level, leader, state);
            state.targetTime = 0;
            state.stuckTime = 0;
            state.lastProgressPos = leader.position();
        }
        if (state.targetPos == null) {
            // findNextTarget returns null when all 12 samples fail. Because targetPos stays null,
            // the next call retries.
            return;
        }

        state.targetTime++;
        Vec3 currentPos = leader.position();
        if (state.lastProgressPos != null) {
            // The leader must get 2 blocks (squared 4) away from the last progress point to count
            // as moving. Otherwise stuckTime climbs, and at 60 shouldPickNewTarget forces a new
            // target.
            if (currentPos.distanceToSqr(state.lastProgressPos) >= MIN_PROGRESS_DISTANCE_SQR) {
                state.lastProgressPos = currentPos;
                state.stuckTime = 0;
            } else {
                state.stuckTime++;
            }
        } else {
            state.lastProgressPos = currentPos;
        }

        // nextPathTick starts at 0, so the first call drops it to -1 and paths at once. After that
        // the path is refreshed every 10 calls, or sooner when navigation finishes.
        if (--state.nextPathTick <= 0 || leader.getNavigation().isDone()) {
            state.nextPathTick = 10;
            leader.getNavigation().moveTo(state.targetPos.x, state.targetPos.y, state.targetPos.z, LEADER_SPEED);
        }
    }

    /**
     * Returns false for a null or removed mob and true when the group id is empty. A camel counts
     * as broken when no leader with the same group is within 48 blocks horizontally and 8
     * vertically, or when its leash holder is missing, dead, or in another level. Any other mob
     * counts as broken when no camel of its group is in that box. For the non-camel case, the
     * leash is not checked.
     */
    public static boolean shouldCleanupBrokenEvent(ServerLevel level, Mob mob) {
        if (mob == null || mob.isRemoved()) {
            return false;
        }

        String groupId = mob.getPersistentData().getString(TAG_GROUP_ID);
        if (groupId.isEmpty()) {
            return true;
        }

        AABB searchBox = mob.getBoundingBox().inflate(SEARCH_RADIUS, 8.0D, SEARCH_RADIUS);
        boolean hasLeader = !level.getEntitiesOfClass(Mob.class, searchBox, candidate ->
                candidate.isAlive()
                        && candidate != mob
                        && groupId.equals(candidate.getPersistentData().getString(TAG_GROUP_ID))
                        && DesertCamelTravelerWorldEvent.GROUP_TYPE.equals(candidate.getPersistentData().getString(TAG_GROUP_TYPE))
                        && DesertCamelTravelerWorldEvent.LEADER_ROLE.equals(candidate.getPersistentData().getString(TAG_GROUP_ROLE))
        ).isEmpty();
        boolean hasCamel = !level.getEntitiesOfClass(Camel.class, searchBox, candidate ->
                candidate.isAlive()
                        && candidate != mob
                        && groupId.equals(candidate.getPersistentData().getString(TAG_GROUP_ID))
                        && DesertCamelTravelerWorldEvent.GROUP_TYPE.equals(candidate.getPersistentData().getString(TAG_GROUP_TYPE))
                        && DesertCamelTravelerWorldEvent.CAMEL_ROLE.equals(candidate.getPersistentData().getString(TAG_GROUP_ROLE))
        ).isEmpty();

        if (mob instanceof Camel camel) {
            Entity leashHolder = camel.getLeashHolder();
            return !hasLeader || leashHolder == null || !leashHolder.isAlive() || leashHolder.level() != level;
        }

        return !hasCamel;
    }

    private static boolean isLoadedAndAlive(ServerLevel level, UUID id) {
        // Every server level is searched, so an entity that is loaded in a different level still
        // counts as alive. If it is found nowhere, the result is false.
        for (ServerLevel candidate : level.getServer().getAllLevels()) {
            Entity entity = candidate.getEntity(id);
            if (entity != null) {
                return entity.isAlive();
            }
        }
        return false;
    }

    private static Camel findGroupCamel(ServerLevel level, PathfinderMob leader) {
        String groupId = leader.getPersistentData().getString(TAG_GROUP_ID);
        AABB searchBox = leader.getBoundingBox().inflate(SEARCH_RADIUS, 8.0D, SEARCH_RADIUS);
        // The first matching camel is used. Matching requires the leash holder to be this exact
        // leader, not just a shared group id.
        return level.getEntitiesOfClass(Camel.class, searchBox, candidate ->
                isMatchingCamel(candidate, groupId, leader)
        ).stream().findFirst().orElse(null);
    }

    private static boolean isMatchingCamel(Camel candidate, String groupId, PathfinderMob leader) {
        if (!candidate.isAlive()) {
            return false;
        }
        CompoundTag data = candidate.getPersistentData();
        return groupId.equals(data.getString(TAG_GROUP_ID))
                && DesertCamelTravelerWorldEvent.GROUP_TYPE.equals(data.getString(TAG_GROUP_TYPE))
                && DesertCamelTravelerWorldEvent.CAMEL_ROLE.equals(data.getString(TAG_GROUP_ROLE))
                && candidate.getLeashHolder() == leader;
    }

    private static boolean shouldPickNewTarget(PathfinderMob leader, TravelState state) {
        if (state.targetPos == null) {
            return true;
        }
        if (leader.distanceToSqr(state.targetPos) <= ARRIVAL_DISTANCE_SQR) {
            return true;
        }
        if (state.targetTime >= MAX_TARGET_TIME) {
            return true;
        }
        return state.stuckTime >= STUCK_TIMEOUT;
    }

    private static Vec3 findNextTarget(ServerLevel level, PathfinderMob leader, TravelState state) {
        RandomSource random = leader.getRandom();
        BlockPos origin = leader.blockPosition();
        ensureTravelAngle(leader, state, random);

        // Up to 12 samples are tried. The first 8 stay within ±45° of the current heading, and the
        // last 4 may turn up to ±180°. The distance is 24 plus nextInt(25), so 24–48. For example,
        // with heading 0, random 0.75 and distance 30, the angle is 0.39 rad and the offsets are
        // round(27.7) = 28 and round(11.5) = 11.
        for (int i = 0; i < 12; i++) {
            float maxTurn = i >= BIG_TURN_AFTER_FAILED_ATTEMPTS ? (float) Math.PI : MAX_TURN_ANGLE_RADIANS;
            float angle = state.travelAngle + ((random.nextFloat() * 2.0F) - 1.0F) * maxTurn;
            int distance = MIN_TARGET_DISTANCE + random.nextInt(MAX_TARGET_DISTANCE - MIN_TARGET_DISTANCE + 1);
            int offsetX = (int) Math.round(Math.cos(angle) * distance);
            int offsetZ = (int) Math.round(Math.sin(angle) * distance);
            BlockPos sample = origin.offset(offsetX, 0, offsetZ);
            if (!level.isLoaded(sample)) {
                continue;
            }

            BlockPos surface = level.getHeightmapPos(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, sample);
            if (isValidSurface(level, surface)) {
                // Storing the accepted angle as the new heading makes successive legs drift
                // gradually instead of jumping about.
                state.travelAngle = angle;
                state.hasTravelAngle = true;
                return Vec3.atBottomCenterOf(surface);
            }
        }

        // After total failure the heading is randomised, so the next attempt searches a different
        // direction.
        state.travelAngle = random.nextFloat() * (float) (Math.PI * 2.0D);
        state.hasTravelAngle = true;
        return null;
    }

    private static void ensureTravelAngle(PathfinderMob leader, TravelState state, RandomSource random) {
        if (state.hasTravelAngle) {
            return;
        }

        Vec3 motion = leader.getDeltaMovement();
        Vec3 horizontalMotion = new Vec3(motion.x, 0.0D, motion.z);
        // A horizontal speed above 0.2 blocks per tick (squared 0.04) takes priority, then the
        // view direction, then a random angle. atan2(z, x) matches the cos-to-X, sin-to-Z
        // convention used in findNextTarget.
        if (horizontalMotion.lengthSqr() > 0.04D) {
            state.travelAngle = (float) Math.atan2(horizontalMotion.z, horizontalMotion.x);
            state.hasTravelAngle = true;
            return;
        }

        Vec3 view = leader.getViewVector(1.0F);
        Vec3 horizontalView = new Vec3(view.x, 0.0D, view.z);
        if (horizontalView.lengthSqr() > 0.0001D) {
            state.travelAngle = (float) Math.atan2(horizontalView.z, horizontalView.x);
            state.hasTravelAngle = true;
            return;
        }

        state.travelAngle = random.nextFloat() * (float) (Math.PI * 2.0D);
        state.hasTravelAngle = true;
    }

    private static boolean isValidSurface(ServerLevel level, BlockPos pos) {
        // These are the same terrain rules as the camel placement check, without the bounding-box
        // collision test.
        return level.isLoaded(pos)
                && level.isLoaded(pos.above())
                && level.canSeeSkyFromBelowWater(pos)
                && level.getFluidState(pos).isEmpty()
                && level.getFluidState(pos.above()).isEmpty()
                && level.getBlockState(pos.below()).blocksMotion();
    }

    private static final class TravelState {
        private Vec3 targetPos;
        private Vec3 lastProgressPos;
        private float travelAngle;
        private boolean hasTravelAngle;
        private int nextPathTick;
        private int targetTime;
        private int stuckTime;
    }
}
