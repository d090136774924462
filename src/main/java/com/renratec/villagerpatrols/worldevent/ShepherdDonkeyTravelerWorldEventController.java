/*
 * Steers the leader of a shepherd-and-donkey travelling group. tickMob lets through only
 * server-side mobs whose persistent data marks them as this event's leader, and tickLeader then
 * checks that the leashed group donkey is close. It keeps a TravelState per leader in a static map
 * keyed by UUID and paths toward a target picked roughly along a drifting heading. A new target is
 * chosen on arrival, after a time limit or when the leader stops making progress.
 * shouldCleanupBrokenEvent separately reports whether a tagged mob has lost its group partners.
 */
package com.renratec.villagerpatrols.worldevent;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.animal.horse.Donkey;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class ShepherdDonkeyTravelerWorldEventController {
    /**
     * Group membership is decided by exact string comparison of these persistent-data values, so
     * every spawned member must carry the same group id.
     */
    private static final String TAG_GROUP_ID = "villagerpatrols_group_id";
    private static final String TAG_GROUP_TYPE = "villagerpatrols_group_type";
    private static final String TAG_GROUP_ROLE = "villagerpatrols_group_role";

    /**
     * Horizontal reach when searching for group members; the vertical reach is fixed at 8 blocks
     * in each search box.
     */
    private static final double SEARCH_RADIUS = 48.0D;
    /**
     * Squared distance, so the leader waits whenever the donkey is more than 6 blocks away.
     */
    private static final double DONKEY_WAIT_DISTANCE_SQR = 36.0D;
    private static final int MIN_TARGET_DISTANCE = 24;
    private static final int MAX_TARGET_DISTANCE = 48;
    /**
     * Counted in tickLeader calls while a target is being followed, not in calls spent waiting for
     * the donkey.
     */
    private static final int MAX_TARGET_TIME = 200;
    /**
     * Counted in calls without moving at least 2 blocks (the square root of
     * MIN_PROGRESS_DISTANCE_SQR) from the last progress point.
     */
    private static final int STUCK_TIMEOUT = 60;
    private static final int BIG_TURN_AFTER_FAILED_ATTEMPTS = 8;
    private static final double ARRIVAL_DISTANCE_SQR = 9.0D;
    private static final double MIN_PROGRESS_DISTANCE_SQR = 4.0D;
    private static final float MAX_TURN_ANGLE_RADIANS = (float) Math.toRadians(45.0D);
    private static final double LEADER_SPEED = 0.4D;

    /**
     * One entry per travelling leader, shared by all levels; each entry records its dimension so
     * pruning only touches leaders of the level being ticked.
     */
    private static final Map<UUID, TravelState> LEADER_STATES = new HashMap<>();

    private ShepherdDonkeyTravelerWorldEventController() {}

    public static void tickMob(Mob mob) {
        if (!(mob.level() instanceof ServerLevel level)) {
            return;
        }

        if (!"shepherd_donkey_traveler_world_event".equals(mob.getPersistentData().getString(TAG_GROUP_TYPE))) {
            return;
        }

        if (!"leader".equals(mob.getPersistentData().getString(TAG_GROUP_ROLE))) {
            return;
        }

        tickLeader(level, mob);
    }

    /**
     * Re-equips the shepherd's wheat on every call before any travel logic, so later equipment
     * changes are overwritten.
     */
    private static void tickLeader(ServerLevel level, Mob mob) {
        ShepherdMovingAnimalsWorldEvent.applyShepherdCompatibility(mob);
        if (mob.getMainHandItem().getItem() != Items.WHEAT) {
            ShepherdMovingAnimalsWorldEvent.applyShepherdCompatibility(mob);
        }

        if (!(mob instanceof PathfinderMob leader)) {
            LEADER_STATES.remove(mob.getUUID());
            return;
        }

        // Combat, riding or being leashed suspends travel and discards the state, so resuming
        // starts with a fresh heading and target.
        if (leader.getTarget() != null || leader.isAggressive() || leader.isPassenger() || leader.isLeashed()) {
            LEADER_STATES.remove(mob.getUUID());
            return;
        }

        Donkey donkey = findGroupDonkey(level, leader);
        if (donkey == null) {
            leader.getNavigation().stop();
            LEADER_STATES.remove(leader.getUUID());
            return;
        }

        // Wait for the leashed donkey to catch up before moving on
        if (leader.distanceToSqr(donkey) > DONKEY_WAIT_DISTANCE_SQR) {
            // The state is kept while waiting, so the leader resumes the same target and heading
            // once the donkey is within 6 blocks again.
            leader.getNavigation().stop();
            return;
        }

        // Pruning runs only when a new entry is about to be added; any entry in this level whose
        // leader is not found there as a living Mob is dropped.
        if (!LEADER_STATES.containsKey(leader.getUUID())) {
            // Before adding a new entry, drop entries of leaders in this level that are gone or dead.
            LEADER_STATES.entrySet().removeIf(entry -> level.dimension().equals(entry.getValue().dimension)
                    && !(level.getEntity(entry.getKey()) instanceof Mob other && other.isAlive()));
        }
        TravelState state = LEADER_STATES.computeIfAbsent(leader.getUUID(), ignored -> new TravelState());
        state.dimension = level.dimension();
        if (state.targetPos == null || shouldPickNewTarget(leader, state)) {
            state.targetPos = findNextTarget(level, leader, state);
            state.targetTime = 0;
            state.stuckTime = 0;
            state.lastProgressPos = leader.position();
        }

        // findNextTarget returns null after 12 failed samples; the leader then idles for this
        // call, and the null target forces another search on the next call.
        if (state.targetPos == null) {
            return;
        }

        state.targetTime++;

        Vec3 currentPos = leader.position();
        // Progress is measured against the last point where the leader had moved at least 2
        // blocks; moving 1.5 blocks (squared 2.25, below 4) adds one to stuckTime.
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

        // nextPathTick starts at 0, so the first call decrements it to -1 and paths at once;
        // afterwards moveTo is reissued every 10 calls, or sooner when navigation finishes.
        if (--state.nextPathTick <= 0 || leader.getNavigation().isDone()) {
            state.nextPathTick = 10;
            leader.getNavigation().moveTo(state.targetPos.x, state.targetPos.y, state.targetPos.z, LEADER_SPEED);
        }
    }

    /**
     * Returns false for a null or removed mob and true for a mob with no group id. A donkey counts
     * as broken when no living group leader is nearby or its leash holder is missing, dead or in
     * another level. Any other mob counts as broken when no living group donkey is nearby.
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
                        && "shepherd_donkey_traveler_world_event".equals(candidate.getPersistentData().getString(TAG_GROUP_TYPE))
                        && "leader".equals(candidate.getPersistentData().getString(TAG_GROUP_ROLE))
        ).isEmpty();
        boolean hasDonkey = !level.getEntitiesOfClass(Donkey.class, searchBox, candidate ->
                candidate.isAlive()
                        && candidate != mob
                        && groupId.equals(candidate.getPersistentData().getString(TAG_GROUP_ID))
                        && "shepherd_donkey_traveler_world_event".equals(candidate.getPersistentData().getString(TAG_GROUP_TYPE))
                        && "donkey".equals(candidate.getPersistentData().getString(TAG_GROUP_ROLE))
        ).isEmpty();

        if (mob instanceof Donkey donkey) {
            Entity leashHolder = donkey.getLeashHolder();
            return !hasLeader || leashHolder == null || !leashHolder.isAlive() || leashHolder.level() != level;
        }

        return !hasDonkey;
    }

    /**
     * Returns the first match in the order the level returns entities, or null when no donkey
     * leashed to this leader is within the search box.
     */
    private static Donkey findGroupDonkey(ServerLevel level, PathfinderMob leader) {
        String groupId = leader.getPersistentData().getString(TAG_GROUP_ID);
        AABB searchBox = leader.getBoundingBox().inflate(SEARCH_RADIUS, 8.0D, SEARCH_RADIUS);
        return level.getEntitiesOfClass(Donkey.class, searchBox, candidate -> isMatchingDonkey(candidate, groupId, leader))
                .stream()
                .findFirst()
                .orElse(null);
    }

    private static boolean isMatchingDonkey(Donkey candidate, String groupId, PathfinderMob leader) {
        if (!candidate.isAlive()) {
            return false;
        }

        CompoundTag data = candidate.getPersistentData();
        return groupId.equals(data.getString(TAG_GROUP_ID))
                && "shepherd_donkey_traveler_world_event".equals(data.getString(TAG_GROUP_TYPE))
                && "donkey".equals(data.getString(TAG_GROUP_ROLE))
                && candidate.getLeashHolder() == leader;
    }

    /**
     * Arrival means within 3 blocks (squared 9); otherwise a new target is needed after 200 calls
     * on one target or 60 calls without progress.
     */
    private static boolean shouldPickNewTarget(PathfinderMob leader, TravelState state) {
        if (state.targetPos == null) {
            return true;
        }

        if (leader.distanceToSqr(state.targetPos) <= ARRIVAL_DISTANCE_SQR) {
            return true;
        }

        return state.targetTime >= MAX_TARGET_TIME || state.stuckTime >= STUCK_TIMEOUT;
    }

    /**
     * Each of 12 attempts samples a heading within 45 degrees of travelAngle and a distance of 24
     * to 48 blocks (nextInt(25) gives 0 to 24). For example, with travelAngle 0 and a random float
     * of 0.75, the angle is 0.5 times 45 degrees, and a distance of 30 gives an offset of about
     * (26, 15). The Y level comes from the heightmap. On success the heading is updated, so the
     * route drifts gradually; after 12 failures a random heading is stored for the next search.
     */
    private static Vec3 findNextTarget(ServerLevel level, PathfinderMob leader, TravelState state) {
        RandomSource random = leader.getRandom();
        BlockPos origin = leader.blockPosition();
        ensureTravelAngle(leader, state, random);

        for (int attempt = 0; attempt < 12; attempt++) {
            // The last four attempts (indices 8 to 11) allow any direction, so a leader facing a
            // wall or unloaded area can turn around.
            float maxTurn = attempt >= BIG_TURN_AFTER_FAILED_ATTEMPTS ? (float) Math.PI : MAX_TURN_ANGLE_RADIANS;
            float angle = state.travelAngle + (random.nextFloat() * 2.0F - 1.0F) * maxTurn;
            int distance = MIN_TARGET_DISTANCE + random.nextInt(MAX_TARGET_DISTANCE - MIN_TARGET_DISTANCE + 1);
            int offsetX = (int) Math.round(Math.cos(angle) * distance);
            int offsetZ = (int) Math.round(Math.sin(angle) * distance);
            BlockPos sample = origin.offset(offsetX, 0, offsetZ);

            if (!level.isLoaded(sample)) {
                continue;
            }

            // MOTION_BLOCKING_NO_LEAVES puts the target on top of ground or solid blocks, not on
            // tree canopies.
            BlockPos surface = level.getHeightmapPos(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, sample);
            if (!isValidSurface(level, surface)) {
                continue;
            }

            state.travelAngle = angle;
            state.hasTravelAngle = true;
            return Vec3.atBottomCenterOf(surface);
        }

        state.travelAngle = random.nextFloat() * ((float) Math.PI * 2.0F);
        state.hasTravelAngle = true;
        return null;
    }

    /**
     * Sets the heading once per TravelState. It prefers horizontal velocity above 0.2 blocks per
     * tick (squared 0.04), then the horizontal view direction, then a random angle. atan2(z, x)
     * matches the cos/sin convention used when sampling targets.
     */
    private static void ensureTravelAngle(PathfinderMob leader, TravelState state, RandomSource random) {
        if (state.hasTravelAngle) {
            return;
        }

        Vec3 motion = leader.getDeltaMovement();
        Vec3 horizontalMotion = new Vec3(motion.x, 0.0D, motion.z);
        if (horizontalMotion.lengthSqr() > 0.04D) {
            state.travelAngle = (float) Math.atan2(horizontalMotion.z, horizontalMotion.x);
            state.hasTravelAngle = true;
            return;
        }

        Vec3 view = leader.getViewVector(1.0F);
        Vec3 horizontalView = new Vec3(view.x, 0.0D, view.z);
        if (horizontalView.lengthSqr() > 1.0E-4D) {
            state.travelAngle = (float) Math.atan2(horizontalView.z, horizontalView.x);
            state.hasTravelAngle = true;
            return;
        }

        state.travelAngle = random.nextFloat() * ((float) Math.PI * 2.0F);
        state.hasTravelAngle = true;
    }

    /**
     * A target needs loaded feet and head blocks, open sky, no fluid at feet or head, and a
     * motion-blocking block underneath.
     */
    private static boolean isValidSurface(ServerLevel level, BlockPos pos) {
        return level.isLoaded(pos)
                && level.isLoaded(pos.above())
                && level.canSeeSkyFromBelowWater(pos)
                && level.getFluidState(pos).isEmpty()
                && level.getFluidState(pos.above()).isEmpty()
                && level.getBlockState(pos.below()).blocksMotion();
    }

    private static final class TravelState {
        private ResourceKey<Level> dimension;
        private Vec3 targetPos;
        private Vec3 lastProgressPos;
        private float travelAngle;
        private boolean hasTravelAngle;
        /**
         * Countdown in tickLeader calls until the path is reissued.
         */
        private int nextPathTick;
        private int targetTime;
        private int stuckTime;
    }
}
