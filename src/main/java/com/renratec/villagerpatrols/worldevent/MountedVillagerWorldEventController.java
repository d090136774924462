/*
 * Drives mounted patrol groups, whose horses, camels and riders are marked by persistent-data
 * tags. tickMob routes each member by its type: riders are kept on their recorded mount, leader
 * horses and camels wander toward distant surface points, companion horses hold formation slots
 * behind their leader, and fighting configs chase the rider's target. All mounts share the static
 * STATES map of per-mount TravelState, keyed by UUID and pruned on a timer. Peaceful configs make
 * mounts flee from nearby monsters after the mount or rider is hurt. shouldCleanupBrokenEvent
 * reports groups that have lost all their mounts or all their riders.
 */
package com.renratec.villagerpatrols.worldevent;

import com.renratec.villagerpatrols.entity.DwarfEntity;
import com.renratec.villagerpatrols.entity.ElfEntity;
import com.renratec.villagerpatrols.entity.HumanHorsemanEntity;
import com.renratec.villagerpatrols.entity.KnightEntity;
import com.renratec.villagerpatrols.entity.KnightLeaderEntity;
import com.renratec.villagerpatrols.entity.KnightShieldEntity;
import com.renratec.villagerpatrols.entity.VillageGuardEntity;
import com.renratec.villagerpatrols.entity.VillageGuardLeaderEntity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.animal.camel.Camel;
import net.minecraft.world.entity.animal.horse.Horse;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class MountedVillagerWorldEventController {
    /**
     * Floor for a camel's movement speed attribute; ensureCamelMobility raises the base value to
     * this only when the current value is lower, and never slows a faster camel.
     */
    private static final double CAMEL_EVENT_BASE_SPEED = 0.19D;
    /**
     * Persistent-data keys read from every group member: the group id ties riders to mounts, the
     * type selects a CONFIGS entry, and the role separates leader horses from companions.
     */
    private static final String TAG_GROUP_ID = "villagerpatrols_group_id";
    private static final String TAG_GROUP_TYPE = "villagerpatrols_group_type";
    private static final String TAG_GROUP_ROLE = "villagerpatrols_group_role";

    /**
     * Horizontal reach, in blocks, for finding leaders, companions and group partners; each of
     * those searches reaches 8 blocks vertically.
     */
    private static final double SEARCH_RADIUS = 64.0D;
    /**
     * Horizontal reach of the player search for forcePlayerTarget configs, paired with 8 blocks
     * vertically.
     */
    private static final double EVIL_KNIGHT_PLAYER_TARGET_RADIUS = 24.0D;
    /**
     * Leader and camel targets lie 32 to 64 blocks away, inclusive, because the pick adds
     * nextInt(33) to the minimum.
     */
    private static final int MIN_TARGET_DISTANCE = 32;
    private static final int MAX_TARGET_DISTANCE = 64;
    /**
     * A target is dropped after 200 ticks of travel; pruneStates uses the same count as its
     * interval.
     */
    private static final int MAX_TARGET_TIME = 200;
    /**
     * Ticks without 2 blocks of progress before a new target is picked.
     */
    private static final int STUCK_TIMEOUT = 60;
    /**
     * From the ninth of twelve sampling attempts, the allowed turn widens from 45 degrees either
     * side to a full half circle either side.
     */
    private static final int BIG_TURN_AFTER_FAILED_ATTEMPTS = 8;
    private static final float MAX_TURN_ANGLE_RADIANS = (float) Math.toRadians(45.0D);
    /**
     * Squared distances: 16 means within 4 blocks counts as arrival, 4 means moving 2 blocks
     * counts as progress.
     */
    private static final double ARRIVAL_DISTANCE_SQR = 16.0D;
    private static final double MIN_PROGRESS_DISTANCE_SQR = 4.0D;

    /**
     * Sideways spacing per formation row, in blocks.
     */
    private static final double FORMATION_DISTANCE = 4.0D;
    /**
     * 2.5 blocks squared: a companion this close to its slot may stop once the leader is idle.
     */
    private static final double COMFORT_RADIUS_SQR = 6.25D;
    /**
     * 12 blocks squared: beyond this from the leader a companion uses catchUpSpeed and is never
     * stopped.
     */
    private static final double FAR_DISTANCE_SQR = 144.0D;
    /**
     * 4 blocks squared: a companion farther than this from its slot is re-pathed at once while the
     * leader travels.
     */
    private static final double HARD_CORRECTION_DISTANCE_SQR = 16.0D;
    /**
     * While the leader travels, each slot moves this far forward, so the formation trails one
     * block less.
     */
    private static final double SOFT_ADVANCE_DISTANCE = 1.0D;
    /**
     * 0.01 squared is 0.1 blocks per tick horizontally; above that, or with an unfinished path,
     * the leader counts as traveling.
     */
    private static final double LEADER_MOVING_DISTANCE_SQR = 0.01D;
    /**
     * Threats are searched 18 blocks horizontally and 8 vertically, and flight aims 28 blocks
     * straight away from the nearest one.
     */
    private static final double VILLAGER_FLEE_THREAT_RADIUS = 18.0D;
    private static final double VILLAGER_FLEE_RADIUS_Y = 8.0D;
    private static final double VILLAGER_FLEE_DISTANCE = 28.0D;
    /**
     * A flight runs 100 ticks and is started only if the mount or rider was hurt by a mob within
     * the last 100 of its own ticks.
     */
    private static final int VILLAGER_FLEE_DURATION_TICKS = 100;
    private static final int VILLAGER_FLEE_RECENT_DAMAGE_TICKS = 100;
    /**
     * Path orders are spaced 15 to 25 ticks apart, chosen at random on each reset, which spreads
     * the re-paths of mounts started together over different ticks.
     */
    private static final int REPATH_INTERVAL_MIN_TICKS = 15;
    private static final int REPATH_INTERVAL_MAX_TICKS = 25;

    /**
     * Per-mount travel state keyed by the mount's UUID and shared by every level; an entry is
     * created on a mount's first tick and removed by pruneStates once no level can find the
     * entity.
     */
    private static final Map<UUID, TravelState> STATES = new HashMap<>();
    /**
     * Game time of the last prune; it starts at 0.
     */
    private static long lastPruneTime;
    /**
     * Maps each group-type tag value to its settings, and each key equals its record's groupType.
     * The booleans are clearRiderTarget, forcePlayerTarget and camelMount; the doubles are the
     * leader, follow, catch-up, combat and flee speeds given to navigation. The camel entry has no
     * companion role, and only the evil-knight entry forces player targets.
     */
    private static final Map<String, MountedConfig> CONFIGS = Map.of(
            "mounted_villager_world_event",
            new MountedConfig(
                    "mounted_villager_world_event",
                    "mounted_villager_horse_leader",
                    "mounted_villager_horse_companion",
                    true,
                    false,
                    false,
                    0.70D,
                    0.75D,
                    0.80D,
                    0.80D,
                    1.20D
            ),
            "mounted_knight_world_event",
            new MountedConfig(
                    "mounted_knight_world_event",
                    "mounted_knight_horse_leader",
                    "mounted_knight_horse_companion",
                    false,
                    false,
                    false,
                    0.80D,
                    0.86D,
                    0.94D,
                    1.30D,
                    1.20D
            ),
            "mounted_evil_knight_world_event",
            new MountedConfig(
                    "mounted_evil_knight_world_event",
                    "mounted_evil_knight_horse_leader",
                    "mounted_evil_knight_horse_companion",
                    false,
                    true,
                    false,
                    0.80D,
                    0.86D,
                    0.94D,
                    1.30D,
                    1.20D
            ),
            "mounted_illager_world_event",
            new MountedConfig(
                    "mounted_illager_world_event",
                    "mounted_illager_horse_leader",
                    "mounted_illager_horse_companion",
                    false,
                    false,
                    false,
                    0.80D,
                    0.86D,
                    0.94D,
                    1.30D,
                    1.20D
            ),
            "mounted_camel_villager_world_event",
            new MountedConfig(
                    "mounted_camel_villager_world_event",
                    "mounted_camel_villager_camel",
                    null,
                    true,
                    false,
                    true,
                    1.05D,
                    0.72D,
                    0.75D,
                    0.80D,
                    1.10D
            )
    );

    private MountedVillagerWorldEventController() {
    }

    /**
     * Entry for every group member. The steps run in order: prune, ignore mobs with an unknown
     * group type, skip a group judged broken, then dispatch horse before camel before rider, so
     * each mob goes through exactly one branch.
     */
    public static void tickMob(Mob mob) {
        if (!(mob.level() instanceof ServerLevel level)) {
            return;
        }
        // Runs at most once per 200 game ticks, whichever mob triggers it.
        pruneStates(level);

        MountedConfig config = CONFIGS.get(mob.getPersistentData().getString(TAG_GROUP_TYPE));
        if (config == null) {
            return;
        }

        // A group that has lost its partner gets no further handling this tick.
        if (shouldCleanupBrokenEvent(level, mob)) {
            return;
        }

        if (mob instanceof Horse horse) {
            tickHorse(level, horse, config);
            return;
        }

        if (mob instanceof Camel camel) {
            tickCamel(level, camel, config);
            return;
        }

        // Anything that is neither a horse nor a camel is handled as a rider.
        tickRider(level, mob, config);
    }

    private static void tickRider(ServerLevel level, Mob rider, MountedConfig config) {
        // Peaceful configs clear the rider's target on every tick, so advanceCombatHorse never
        // acts for them.
        if (config.clearRiderTarget() && rider.getTarget() != null) {
            rider.setTarget(null);
        }
        if (config.forcePlayerTarget()) {
            ensureEvilKnightPlayerTarget(level, rider);
        }
        // A horseman that has a target is not remounted here; remounting resumes once its target
        // is cleared.
        if (rider instanceof HumanHorsemanEntity horseman && horseman.getTarget() != null) {
            return;
        }
        if (rider.isPassenger()) {
            return;
        }
        // Riders store their mount's UUID under this tag. The lookup searches only this level, and
        // a mount that is missing or dead is simply not ridden.
        if (!rider.getPersistentData().hasUUID("villagerpatrols_mounted_horse_uuid")) {
            return;
        }
        Entity entity = level.getEntity(rider.getPersistentData().getUUID("villagerpatrols_mounted_horse_uuid"));
        if (entity instanceof Horse horse && horse.isAlive()) {
            // The true flag requests a forced mount. A horse is tried before a camel.
            rider.startRiding(horse, true);
        } else if (entity instanceof Camel camel && camel.isAlive()) {
            rider.startRiding(camel, true);
        }
    }

    private static void tickCamel(ServerLevel level, Camel camel, MountedConfig config) {
        // Up to two recorded riders are restored, and the speed floor is applied, before any
        // movement decision.
        ensureMountedCamelRiders(level, camel);
        ensureCamelMobility(camel);

        // A sitting camel, or one changing pose, is stood up at once on each tick.
        if (camel.isCamelSitting() || camel.isInPoseTransition()) {
            camel.standUpInstantly();
        }

        TravelState state = STATES.computeIfAbsent(camel.getUUID(), ignored -> new TravelState());
        Mob rider = getMountedCamelRider(camel);
        // Unlike horses, camels run the flee check whatever clearRiderTarget says. While a flight
        // is active it owns navigation and travel pauses, with targetTime and stuckTime frozen.
        if (advanceVillagerFleeMount(level, camel, rider, state, config)) {
            return;
        }
        // A fresh target resets both timers and makes the current position the progress baseline.
        if (state.targetPos == null || shouldPickNewCamelTarget(camel, state)) {
            state.targetPos = findNextCamelTarget(level, camel, state);
            state.targetTime = 0;
            state.stuckTime = 0;
            state.lastProgressPos = camel.position();
        }

        // Null means all twelve samples failed; the heading has been randomized, so the next tick
        // samples a new direction.
        if (state.targetPos == null) {
            return;
        }

        // targetTime grows by one per tick. stuckTime counts ticks since the camel last got 2
        // blocks from the baseline, and the baseline moves only on such progress: creeping 0.5
        // blocks per tick, it passes 2 blocks after 4 ticks and stuckTime drops back to 0.
        state.targetTime++;
        Vec3 currentPos = camel.position();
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

        // nextPathTick starts at 0, so the first tick orders a path. After that a path is ordered
        // every 15 to 25 ticks, or sooner when navigation has no path left.
        if (--state.nextPathTick <= 0 || camel.getNavigation().isDone()) {
            state.nextPathTick = randomRepathInterval(camel.getRandom());
            moveCamel(camel, state, config);
        }
    }

    /**
     * Steps run in order: restore the rider, flee (peaceful configs only), chase the rider's
     * target (fighting configs only), then travel by role. A horse whose role matches neither
     * leader nor companion only keeps its rider.
     */
    private static void tickHorse(ServerLevel level, Horse horse, MountedConfig config) {
        ensureMountedRider(level, horse);
        TravelState state = STATES.computeIfAbsent(horse.getUUID(), ignored -> new TravelState());
        Mob rider = getMountedRider(horse);
        if (config.clearRiderTarget() && advanceVillagerFleeMount(level, horse, rider, state, config)) {
            return;
        }
        if (advanceCombatHorse(horse, config)) {
            return;
        }
        String role = horse.getPersistentData().getString(TAG_GROUP_ROLE);
        if (config.horseLeaderRole().equals(role)) {
            tickLeaderHorse(level, horse, config, state);
        } else if (config.horseCompanionRole().equals(role)) {
            tickCompanionHorse(level, horse, config, state);
        }
    }

    /**
     * Fighting configs steer the horse at combatSpeed toward the rider's living target and
     * suppress travel while that target lives. The tick test staggers horses by entity id: a horse
     * with id 23 re-paths on ticks 3, 13, 23 and so on, and also whenever navigation finishes.
     */
    private static boolean advanceCombatHorse(Horse horse, MountedConfig config) {
        Mob rider = getMountedRider(horse);
        if (rider != null && !config.clearRiderTarget()) {
            LivingEntity target = rider.getTarget();
            if (target != null && target.isAlive()) {
                if (horse.tickCount % 10 == horse.getId() % 10 || horse.getNavigation().isDone()) {
                    horse.getNavigation().moveTo(target, config.combatSpeed());
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Keeps a living target. Otherwise it picks the nearest living, non-spectator player the rider
     * can attack within 24 blocks horizontally and 8 vertically, by squared distance; when no
     * player is found the target is left unchanged.
     */
    private static void ensureEvilKnightPlayerTarget(ServerLevel level, Mob rider) {
        LivingEntity currentTarget = rider.getTarget();
        if (currentTarget != null && currentTarget.isAlive()) {
            return;
        }

        AABB searchBox = rider.getBoundingBox().inflate(EVIL_KNIGHT_PLAYER_TARGET_RADIUS, 8.0D, EVIL_KNIGHT_PLAYER_TARGET_RADIUS);
        ServerPlayer nearestPlayer = null;
        double nearestDistance = Double.MAX_VALUE;
        for (ServerPlayer player : level.getEntitiesOfClass(
                ServerPlayer.class,
                searchBox,
                candidate -> candidate.isAlive() && !candidate.isSpectator() && rider.canAttack(candidate)
        )) {
            double distance = rider.distanceToSqr(player);
            if (distance < nearestDistance) {
                nearestDistance = distance;
                nearestPlayer = player;
            }
        }
        if (nearestPlayer != null) {
            rider.setTarget(nearestPlayer);
        }
    }

    /**
     * Only the first passenger counts as the rider; the result is null when there is none or when
     * it is not a Mob.
     */
    private static Mob getMountedRider(Horse horse) {
        Entity passenger = horse.getFirstPassenger();
        return passenger instanceof Mob mob ? mob : null;
    }

    private static Mob getMountedCamelRider(Camel camel) {
        Entity passenger = camel.getFirstPassenger();
        return passenger instanceof Mob mob ? mob : null;
    }

    /**
     * A camel can hold two recorded riders, and each one is restored on its own.
     */
    private static void ensureMountedCamelRiders(ServerLevel level, Camel camel) {
        ensureCamelRider(level, camel, "villagerpatrols_mounted_rider_uuid");
        ensureCamelRider(level, camel, "villagerpatrols_mounted_second_rider_uuid");
    }

    /**
     * A rider already aboard is matched by UUID and skipped, so it is not mounted twice; a rider
     * that is dead, not a Mob or absent from this level is left alone.
     */
    private static void ensureCamelRider(ServerLevel level, Camel camel, String tagName) {
        if (!camel.getPersistentData().hasUUID(tagName)) {
            return;
        }

        UUID riderUuid = camel.getPersistentData().getUUID(tagName);
        for (Entity passenger : camel.getPassengers()) {
            if (passenger.getUUID().equals(riderUuid)) {
                return;
            }
        }

        Entity entity = level.getEntity(riderUuid);
        if (entity instanceof Mob rider && rider.isAlive()) {
            rider.startRiding(camel, true);
        }
    }

    private static void ensureCamelMobility(Camel camel) {
        if (camel.getAttribute(Attributes.MOVEMENT_SPEED) != null
                && camel.getAttributeValue(Attributes.MOVEMENT_SPEED) < CAMEL_EVENT_BASE_SPEED) {
            camel.getAttribute(Attributes.MOVEMENT_SPEED).setBaseValue(CAMEL_EVENT_BASE_SPEED);
        }
    }

    /**
     * Only an empty horse tries to restore its rider; any passenger at all, even one that is not
     * the recorded rider, counts as mounted.
     */
    private static void ensureMountedRider(ServerLevel level, Horse horse) {
        if (horse.getFirstPassenger() != null) {
            return;
        }

        if (!horse.getPersistentData().hasUUID("villagerpatrols_mounted_rider_uuid")) {
            return;
        }

        Entity entity = level.getEntity(horse.getPersistentData().getUUID("villagerpatrols_mounted_rider_uuid"));
        if (entity instanceof Mob rider && rider.isAlive()) {
            rider.startRiding(horse, true);
        }
    }

    /**
     * Same target-pick, progress and re-path cycle as tickCamel, moving at leaderSpeed; fleeing is
     * handled before this in tickHorse.
     */
    private static void tickLeaderHorse(ServerLevel level, Horse horse, MountedConfig config, TravelState state) {
        if (state.targetPos == null || shouldPickNewLeaderTarget(horse, state)) {
            state.targetPos = findNextLeaderTarget(level, horse, state);
            state.targetTime = 0;
            state.stuckTime = 0;
            state.lastProgressPos = horse.position();
        }

        if (state.targetPos == null) {
            return;
        }

        state.targetTime++;
        Vec3 currentPos = horse.position();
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

        if (--state.nextPathTick <= 0 || horse.getNavigation().isDone()) {
            state.nextPathTick = randomRepathInterval(horse.getRandom());
            moveLeaderHorse(horse, state, config);
        }
    }

    /**
     * The formation slot is recomputed on every tick from the leader's current position and
     * heading. With no leader found within 64 blocks, the horse gets no new orders.
     */
    private static void tickCompanionHorse(ServerLevel level, Horse horse, MountedConfig config, TravelState state) {
        Horse leader = findLeaderHorse(level, horse, config);
        if (leader == null) {
            return;
        }

        state.targetPos = resolveCompanionTarget(level, horse, leader);
        if (state.targetPos == null) {
            return;
        }

        // While the leader moves, a companion with no path, or more than 4 blocks from its slot,
        // is re-pathed at once instead of waiting for the timer.
        if (isLeaderTraveling(leader) && (horse.getNavigation().isDone() || horse.distanceToSqr(state.targetPos) > HARD_CORRECTION_DISTANCE_SQR)) {
            moveCompanionHorse(horse, leader, state.targetPos, config);
        }

        // The timed re-path runs even when the leader is idle, which lets moveCompanionHorse stop
        // a horse that has settled near its slot.
        if (--state.nextPathTick <= 0) {
            state.nextPathTick = randomRepathInterval(horse.getRandom());
            state.targetPos = resolveCompanionTarget(level, horse, leader);
            if (state.targetPos != null) {
                moveCompanionHorse(horse, leader, state.targetPos, config);
            }
        }
    }

    /**
     * A target is dropped on arrival within 4 blocks, after 200 ticks, or after 60 ticks without
     * progress.
     */
    private static boolean shouldPickNewLeaderTarget(Horse horse, TravelState state) {
        if (state.targetPos == null) {
            return true;
        }

        if (horse.distanceToSqr(state.targetPos) <= ARRIVAL_DISTANCE_SQR) {
            return true;
        }

        return state.targetTime >= MAX_TARGET_TIME || state.stuckTime >= STUCK_TIMEOUT;
    }

    /**
     * Samples up to twelve points 32 to 64 blocks away along the current heading: attempts 0 to 7
     * turn at most 45 degrees either way, attempts 8 to 11 may face any direction. For example,
     * heading 0 at distance 40 gives offset (40, 0), while heading 90 degrees gives (0, 40)
     * because z uses sine. On success the new heading is stored, so the route drifts a little with
     * each target.
     */
    private static Vec3 findNextLeaderTarget(ServerLevel level, Horse horse, TravelState state) {
        RandomSource random = horse.getRandom();
        BlockPos origin = horse.blockPosition();
        ensureTravelAngle(horse, state, random);

        for (int attempt = 0; attempt < 12; attempt++) {
            float maxTurn = attempt >= BIG_TURN_AFTER_FAILED_ATTEMPTS ? (float) Math.PI : MAX_TURN_ANGLE_RADIANS;
            float angle = state.travelAngle + (random.nextFloat() * 2.0F - 1.0F) * maxTurn;
            int distance = MIN_TARGET_DISTANCE + random.nextInt(MAX_TARGET_DISTANCE - MIN_TARGET_DISTANCE + 1);
            int offsetX = (int) Math.round(Math.cos(angle) * distance);
            int offsetZ = (int) Math.round(Math.sin(angle) * distance);
            BlockPos sample = origin.offset(offsetX, 0, offsetZ);
            if (!level.isLoaded(sample)) {
                continue;
            }

            // The heightmap ignoring leaves gives the spot just above the highest motion-blocking
            // block in the column; isValidSurface then decides whether a mount can stand there.
            BlockPos surface = level.getHeightmapPos(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, sample);
            if (!isValidSurface(level, surface)) {
                continue;
            }

            state.travelAngle = angle;
            state.hasTravelAngle = true;
            return Vec3.atBottomCenterOf(surface);
        }

        // Every attempt failed: a random new heading is stored and no target is returned.
        state.travelAngle = random.nextFloat() * ((float) Math.PI * 2.0F);
        state.hasTravelAngle = true;
        return null;
    }

    /**
     * Same rule as shouldPickNewLeaderTarget, applied to a camel.
     */
    private static boolean shouldPickNewCamelTarget(Camel camel, TravelState state) {
        if (state.targetPos == null) {
            return true;
        }

        if (camel.distanceToSqr(state.targetPos) <= ARRIVAL_DISTANCE_SQR) {
            return true;
        }

        return state.targetTime >= MAX_TARGET_TIME || state.stuckTime >= STUCK_TIMEOUT;
    }

    /**
     * Same sampling as findNextLeaderTarget, with the heading kept in this camel's own
     * TravelState.
     */
    private static Vec3 findNextCamelTarget(ServerLevel level, Camel camel, TravelState state) {
        RandomSource random = camel.getRandom();
        BlockPos origin = camel.blockPosition();
        ensureTravelAngle(camel, state, random);

        for (int attempt = 0; attempt < 12; attempt++) {
            float maxTurn = attempt >= BIG_TURN_AFTER_FAILED_ATTEMPTS ? (float) Math.PI : MAX_TURN_ANGLE_RADIANS;
            float angle = state.travelAngle + (random.nextFloat() * 2.0F - 1.0F) * maxTurn;
            int distance = MIN_TARGET_DISTANCE + random.nextInt(MAX_TARGET_DISTANCE - MIN_TARGET_DISTANCE + 1);
            int offsetX = (int) Math.round(Math.cos(angle) * distance);
            int offsetZ = (int) Math.round(Math.sin(angle) * distance);
            BlockPos sample = origin.offset(offsetX, 0, offsetZ);
            if (!level.isLoaded(sample)) {
                continue;
            }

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
     * Sets the heading once per state: from horizontal motion faster than 0.2 blocks per tick,
     * else from the horizontal look direction, else at random. atan2(z, x) matches the cos and sin
     * used when sampling targets, so a horse moving along +z gets 90 degrees.
     */
    private static void ensureTravelAngle(Horse horse, TravelState state, RandomSource random) {
        if (state.hasTravelAngle) {
            return;
        }

        Vec3 motion = horse.getDeltaMovement();
        Vec3 horizontalMotion = new Vec3(motion.x, 0.0D, motion.z);
        if (horizontalMotion.lengthSqr() > 0.04D) {
            state.travelAngle = (float) Math.atan2(horizontalMotion.z, horizontalMotion.x);
            state.hasTravelAngle = true;
            return;
        }

        Vec3 view = horse.getViewVector(1.0F);
        Vec3 horizontalView = new Vec3(view.x, 0.0D, view.z);
        if (horizontalView.lengthSqr() > 0.0001D) {
            state.travelAngle = (float) Math.atan2(horizontalView.z, horizontalView.x);
            state.hasTravelAngle = true;
            return;
        }

        state.travelAngle = random.nextFloat() * ((float) Math.PI * 2.0F);
        state.hasTravelAngle = true;
    }

    /**
     * Same heading rule as the horse overload, applied to a camel.
     */
    private static void ensureTravelAngle(Camel camel, TravelState state, RandomSource random) {
        if (state.hasTravelAngle) {
            return;
        }

        Vec3 motion = camel.getDeltaMovement();
        Vec3 horizontalMotion = new Vec3(motion.x, 0.0D, motion.z);
        if (horizontalMotion.lengthSqr() > 0.04D) {
            state.travelAngle = (float) Math.atan2(horizontalMotion.z, horizontalMotion.x);
            state.hasTravelAngle = true;
            return;
        }

        Vec3 view = camel.getViewVector(1.0F);
        Vec3 horizontalView = new Vec3(view.x, 0.0D, view.z);
        if (horizontalView.lengthSqr() > 0.0001D) {
            state.travelAngle = (float) Math.atan2(horizontalView.z, horizontalView.x);
            state.hasTravelAngle = true;
            return;
        }

        state.travelAngle = random.nextFloat() * ((float) Math.PI * 2.0F);
        state.hasTravelAngle = true;
    }

    private static void moveLeaderHorse(Horse horse, TravelState state, MountedConfig config) {
        if (state.targetPos != null) {
            horse.getNavigation().moveTo(state.targetPos.x, state.targetPos.y, state.targetPos.z, config.leaderSpeed());
        }
    }

    /**
     * Camels travel at the config's leaderSpeed, which the camel config sets to 1.05.
     */
    private static void moveCamel(Camel camel, TravelState state, MountedConfig config) {
        if (state.targetPos != null) {
            camel.getNavigation().moveTo(state.targetPos.x, state.targetPos.y, state.targetPos.z, config.leaderSpeed());
        }
    }

    /**
     * Finds a living leader horse with the same type and group id within 64 blocks; when several
     * match, the first in the search result is used.
     */
    private static Horse findLeaderHorse(ServerLevel level, Horse horse, MountedConfig config) {
        String groupId = horse.getPersistentData().getString(TAG_GROUP_ID);
        AABB searchBox = horse.getBoundingBox().inflate(SEARCH_RADIUS, 8.0D, SEARCH_RADIUS);
        List<Horse> horses = level.getEntitiesOfClass(
                Horse.class,
                searchBox,
                candidate -> candidate.isAlive()
                        && candidate != horse
                        && config.groupType().equals(candidate.getPersistentData().getString(TAG_GROUP_TYPE))
                        && config.horseLeaderRole().equals(candidate.getPersistentData().getString(TAG_GROUP_ROLE))
                        && groupId.equals(candidate.getPersistentData().getString(TAG_GROUP_ID))
        );
        return horses.isEmpty() ? null : horses.getFirst();
    }

    /**
     * Companion index i gives row i / 2 + 1, with even indices on one side and odd indices on the
     * other.
     */
    private static Vec3 resolveCompanionTarget(ServerLevel level, Horse horse, Horse leader) {
        int companionIndex = findCompanionIndex(level, horse, leader);
        int row = (companionIndex / 2) + 1;
        double sideSign = companionIndex % 2 == 0 ? 1.0D : -1.0D;
        Vec3 forward = resolveForward(leader);
        // side is forward turned a quarter turn in the horizontal plane; for forward (0, 0, 1) it
        // is (-1, 0, 0).
        Vec3 side = new Vec3(-forward.z, 0.0D, forward.x);
        // With forward (0, 0, 1): index 0 sits 4 blocks along side and 4 behind, index 1 mirrors
        // it, and index 2 sits 8 blocks along side and 6 behind. While the leader travels, each
        // slot is 1 block further forward.
        Vec3 desiredTarget = leader.position()
                .add(side.scale(FORMATION_DISTANCE * sideSign * row))
                .add(forward.scale(-(2.0D + row * 2.0D)));

        if (isLeaderTraveling(leader)) {
            desiredTarget = desiredTarget.add(forward.scale(SOFT_ADVANCE_DISTANCE));
        }

        return findNavigableTarget(level, leader, desiredTarget);
    }

    /**
     * Ranks by UUID every living horse with the same group id near the leader, leader excluded, so
     * each companion works out the same order on its own. A horse missing from the list gets index
     * 0.
     */
    private static int findCompanionIndex(ServerLevel level, Horse horse, Horse leader) {
        String groupId = horse.getPersistentData().getString(TAG_GROUP_ID);
        List<Horse> companions = level.getEntitiesOfClass(
                Horse.class,
                leader.getBoundingBox().inflate(SEARCH_RADIUS, 8.0D, SEARCH_RADIUS),
                candidate -> candidate.isAlive()
                        && !candidate.equals(leader)
                        && groupId.equals(candidate.getPersistentData().getString(TAG_GROUP_ID))
        );
        companions.sort((left, right) -> left.getUUID().compareTo(right.getUUID()));
        return Math.max(0, companions.indexOf(horse));
    }

    /**
     * Stops only when all three hold: the horse is within 2.5 blocks of its slot, within 12 blocks
     * of the leader, and the leader is idle. Otherwise it heads for the slot, at catchUpSpeed when
     * more than 12 blocks from the leader and at followSpeed when closer.
     */
    private static void moveCompanionHorse(Horse horse, Horse leader, Vec3 targetPos, MountedConfig config) {
        if (horse.distanceToSqr(targetPos) <= COMFORT_RADIUS_SQR
                && horse.distanceToSqr(leader) <= FAR_DISTANCE_SQR
                && !isLeaderTraveling(leader)) {
            horse.getNavigation().stop();
            return;
        }

        double speed = horse.distanceToSqr(leader) > FAR_DISTANCE_SQR
                ? config.catchUpSpeed()
                : config.followSpeed();
        horse.getNavigation().moveTo(targetPos.x, targetPos.y, targetPos.z, speed);
    }

    /**
     * Leader heading, normalized: horizontal motion faster than 0.2 blocks per tick, else the
     * horizontal look direction, else +z.
     */
    private static Vec3 resolveForward(Horse horse) {
        Vec3 motion = horse.getDeltaMovement();
        Vec3 horizontalMotion = new Vec3(motion.x, 0.0D, motion.z);
        if (horizontalMotion.lengthSqr() > 0.04D) {
            return horizontalMotion.normalize();
        }

        Vec3 view = horse.getViewVector(1.0F);
        Vec3 horizontalView = new Vec3(view.x, 0.0D, view.z);
        if (horizontalView.lengthSqr() > 0.0001D) {
            return horizontalView.normalize();
        }

        return new Vec3(0.0D, 0.0D, 1.0D);
    }

    private static boolean isLeaderTraveling(Horse horse) {
        Vec3 motion = horse.getDeltaMovement();
        Vec3 horizontalMotion = new Vec3(motion.x, 0.0D, motion.z);
        return horizontalMotion.lengthSqr() > LEADER_MOVING_DISTANCE_SQR || !horse.getNavigation().isDone();
    }

    /**
     * Tries the slot's own column, then its four neighbours, then the four diagonals. The offset
     * arithmetic cancels the leader's x and z, so each sample lands at (floor x plus dx, leader y,
     * floor z plus dz) before the heightmap sets its height. If no sample is valid, the raw slot
     * is returned unchanged.
     */
    private static Vec3 findNavigableTarget(ServerLevel level, Horse leader, Vec3 desiredTarget) {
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
            BlockPos sample = leader.blockPosition().offset(baseX - leader.getBlockX() + offset[0], 0, baseZ - leader.getBlockZ() + offset[1]);
            if (!level.isLoaded(sample)) {
                continue;
            }

            BlockPos surface = level.getHeightmapPos(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, sample);
            if (isValidSurface(level, surface)) {
                return Vec3.atBottomCenterOf(surface);
            }
        }

        return desiredTarget;
    }

    /**
     * Standing room at pos: pos and the block above are loaded, the sky is visible through any
     * water, neither block holds fluid, and the block below blocks motion.
     */
    private static boolean isValidSurface(ServerLevel level, BlockPos pos) {
        return level.isLoaded(pos)
                && level.isLoaded(pos.above())
                && level.canSeeSkyFromBelowWater(pos)
                && level.getFluidState(pos).isEmpty()
                && level.getFluidState(pos.above()).isEmpty()
                && level.getBlockState(pos.below()).blocksMotion();
    }

    /**
     * Returns true while a flight is active, which makes the caller skip its normal movement. Each
     * tick within 100 ticks of a hit re-picks the nearest threat and resets the countdown to 100,
     * so after a single hit the mount flees for about 200 ticks. If no threat or valid spot is
     * found, an existing flight continues unchanged. A mount with no rider never flees.
     */
    private static boolean advanceVillagerFleeMount(ServerLevel level, Mob mount, Mob rider, TravelState state, MountedConfig config) {
        if (rider == null) {
            return false;
        }

        if (shouldTriggerVillagerFlee(mount, rider)) {
            LivingEntity threat = findNearestVillagerThreat(level, mount);
            if (threat != null) {
                Vec3 fleeTarget = findFleeTarget(level, mount, threat);
                if (fleeTarget != null) {
                    state.fleeTargetPos = fleeTarget;
                    state.fleeTicks = VILLAGER_FLEE_DURATION_TICKS;
                }
            }
        }

        if (state.fleeTicks > 0 && state.fleeTargetPos != null) {
            state.fleeTicks--;
            // Flight shares nextPathTick with travel, so the re-path timer carries over between
            // the two modes.
            if (--state.nextPathTick <= 0 || mount.getNavigation().isDone()) {
                state.nextPathTick = randomRepathInterval(mount.getRandom());
                mount.getNavigation().moveTo(state.fleeTargetPos.x, state.fleeTargetPos.y, state.fleeTargetPos.z, config.fleeSpeed());
            }
            return true;
        }

        return false;
    }

    /**
     * Each mob is checked against its own tickCount, mount first, then rider.
     */
    private static boolean shouldTriggerVillagerFlee(Mob mount, Mob rider) {
        if (mount.getLastHurtByMob() != null && mount.tickCount - mount.getLastHurtByMobTimestamp() < VILLAGER_FLEE_RECENT_DAMAGE_TICKS) {
            return true;
        }

        return rider.getLastHurtByMob() != null && rider.tickCount - rider.getLastHurtByMobTimestamp() < VILLAGER_FLEE_RECENT_DAMAGE_TICKS;
    }

    /**
     * Returns the threat with the smallest squared distance to the mount, or null when none is in
     * range.
     */
    private static LivingEntity findNearestVillagerThreat(ServerLevel level, Mob mount) {
        AABB searchBox = mount.getBoundingBox().inflate(VILLAGER_FLEE_THREAT_RADIUS, VILLAGER_FLEE_RADIUS_Y, VILLAGER_FLEE_THREAT_RADIUS);
        LivingEntity nearestThreat = null;
        double nearestDistance = Double.MAX_VALUE;
        for (LivingEntity candidate : level.getEntitiesOfClass(
                LivingEntity.class,
                searchBox,
                MountedVillagerWorldEventController::isVillagerThreat
        )) {
            double distance = mount.distanceToSqr(candidate);
            if (distance < nearestDistance) {
                nearestDistance = distance;
                nearestThreat = candidate;
            }
        }
        return nearestThreat;
    }

    /**
     * Only Monster instances count, minus the listed knight, guard, elf and dwarf types, which are
     * ruled out even when they are Monster instances.
     */
    private static boolean isVillagerThreat(LivingEntity candidate) {
        if (!(candidate instanceof Monster)) {
            return false;
        }

        if (candidate instanceof KnightEntity
                || candidate instanceof KnightShieldEntity
                || candidate instanceof KnightLeaderEntity
                || candidate instanceof VillageGuardEntity
                || candidate instanceof VillageGuardLeaderEntity) {
            return false;
        }

        return !(candidate instanceof ElfEntity)
                && !(candidate instanceof DwarfEntity);
    }

    /**
     * Aims 28 blocks directly away from the threat: a mount at x 10 with a threat at x 0 samples x
     * 38. When both stand at the same spot, +x is used as the direction.
     */
    private static Vec3 findFleeTarget(ServerLevel level, Mob mount, LivingEntity threat) {
        Vec3 away = mount.position().subtract(threat.position());
        if (away.lengthSqr() < 0.0001D) {
            away = new Vec3(1.0D, 0.0D, 0.0D);
        }
        away = away.normalize().scale(VILLAGER_FLEE_DISTANCE);
        // Sampled at the mount's own height; the heightmap then sets the real height.
        BlockPos sample = BlockPos.containing(mount.getX() + away.x, mount.getY(), mount.getZ() + away.z);
        if (!level.isLoaded(sample)) {
            return null;
        }

        BlockPos surface = level.getHeightmapPos(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, sample);
        // There is no fallback direction: an unloaded or invalid spot returns null, and no flight
        // starts from this check.
        return isValidSurface(level, surface) ? Vec3.atBottomCenterOf(surface) : null;
    }

    /**
     * 15 + nextInt(11), giving 15 to 25 inclusive.
     */
    private static int randomRepathInterval(RandomSource random) {
        return REPATH_INTERVAL_MIN_TICKS + random.nextInt(REPATH_INTERVAL_MAX_TICKS - REPATH_INTERVAL_MIN_TICKS + 1);
    }

    /**
     * Skips while fewer than 200 ticks have passed. If game time is ever below lastPruneTime, the
     * first test fails and pruning runs, which resets the clock. Entries that no level can resolve
     * are removed, so a mount in an unloaded chunk later starts over with fresh state, while a
     * mount in another dimension keeps its entry.
     */
    private static void pruneStates(ServerLevel level) {
        long time = level.getGameTime();
        if (time >= lastPruneTime && time - lastPruneTime < MAX_TARGET_TIME) {
            return;
        }
        lastPruneTime = time;
        STATES.keySet().removeIf(uuid -> !isLoadedAnywhere(level, uuid));
    }

    /**
     * True as soon as any level of the server resolves the UUID to a loaded entity.
     */
    static boolean isLoadedAnywhere(ServerLevel level, UUID uuid) {
        for (ServerLevel serverLevel : level.getServer().getAllLevels()) {
            if (serverLevel.getEntity(uuid) != null) {
                return true;
            }
        }
        return false;
    }

    /**
     * True marks a broken group: a mob with no group id, a mount with no living rider of the same
     * group id and type within 64 blocks horizontally and 8 vertically, or a rider with no such
     * mount. Null mobs, removed mobs and mobs of unknown type give false.
     */
    public static boolean shouldCleanupBrokenEvent(ServerLevel level, Mob mob) {
        if (mob == null || mob.isRemoved()) {
            return false;
        }

        MountedConfig config = CONFIGS.get(mob.getPersistentData().getString(TAG_GROUP_TYPE));
        if (config == null) {
            return false;
        }

        String groupId = mob.getPersistentData().getString(TAG_GROUP_ID);
        if (groupId.isEmpty()) {
            return true;
        }

        AABB searchBox = mob.getBoundingBox().inflate(SEARCH_RADIUS, 8.0D, SEARCH_RADIUS);
        // Only horses and camels count as mounts; any other member of the group counts as a rider.
        boolean hasMount = level.getEntitiesOfClass(
                Mob.class,
                searchBox,
                candidate -> candidate.isAlive()
                        && !candidate.isRemoved()
                        && candidate != mob
                        && groupId.equals(candidate.getPersistentData().getString(TAG_GROUP_ID))
                        && isMatchingMountedGroup(candidate, config)
                        && (candidate instanceof Horse || candidate instanceof Camel)
        ).size() > 0;

        boolean hasRider = level.getEntitiesOfClass(
                Mob.class,
                searchBox,
                candidate -> candidate.isAlive()
                        && !candidate.isRemoved()
                        && candidate != mob
                        && groupId.equals(candidate.getPersistentData().getString(TAG_GROUP_ID))
                        && isMatchingMountedGroup(candidate, config)
                        && !(candidate instanceof Horse)
                        && !(candidate instanceof Camel)
        ).size() > 0;

        if (mob instanceof Horse || mob instanceof Camel) {
            return !hasRider;
        }

        return !hasMount;
    }

    private static boolean isMatchingMountedGroup(Mob mob, MountedConfig config) {
        return config.groupType().equals(mob.getPersistentData().getString(TAG_GROUP_TYPE));
    }

    /**
     * Fixed settings for one group type. The speed values are the multipliers passed to navigation
     * for travel, following, catching up, combat and flight.
     */
    private record MountedConfig(
            String groupType,
            String horseLeaderRole,
            String horseCompanionRole,
            boolean clearRiderTarget,
            boolean forcePlayerTarget,
            boolean camelMount,
            double leaderSpeed,
            double followSpeed,
            double catchUpSpeed,
            double combatSpeed,
            double fleeSpeed
    ) {
    }

    /**
     * Mutable per-mount state reached only through STATES; every field starts at zero, false or
     * null.
     */
    private static final class TravelState {
        /**
         * Travel goal for leaders and camels; for companions it is the formation slot, recomputed
         * on every tick.
         */
        private Vec3 targetPos;
        /**
         * Flight destination, and the ticks left before normal movement resumes.
         */
        private Vec3 fleeTargetPos;
        /**
         * Position at the last 2-block progress; stuckTime counts ticks since then.
         */
        private Vec3 lastProgressPos;
        private float travelAngle;
        private boolean hasTravelAngle;
        /**
         * Countdown to the next path order, shared by travel, formation and flight.
         */
        private int nextPathTick;
        private int targetTime;
        private int stuckTime;
        private int fleeTicks;
    }
}
