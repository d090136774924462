/*
 * On each post-tick of a server overworld level that is not on Peaceful, with village guards
 * enabled in the config, picks random living non-spectator players, finds a village bell near one,
 * and tops up that bell's group to one leader and four guards. Before counting, it discards
 * surplus guards found in a wide area around the bell, keeping the ones best tied to it. Each
 * bell's respawn cooldown is held in memory and in VillageGuardSpawnState, and the later of the
 * two wins. A tick stops after the first bell that gains any guard. Spawn spots come from the
 * bell's nearest villager or occupied home, searched in widening rings.
 */
package com.renratec.villagerpatrols.village;

import com.renratec.villagerpatrols.Config;
import com.renratec.villagerpatrols.ModEntities;
import com.renratec.villagerpatrols.entity.AbstractKnightEntity;
import com.renratec.villagerpatrols.entity.VillageGuardEntity;
import com.renratec.villagerpatrols.entity.VillageGuardLeaderEntity;
import com.renratec.villagerpatrols.spawn.SpawnSurfaceValidator;
import com.renratec.villagerpatrols.ward.WardBannerManager;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Difficulty;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.ai.village.poi.PoiManager;
import net.minecraft.world.entity.ai.village.poi.PoiTypes;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.tick.LevelTickEvent;

public final class VillageGuardManager {
    /**
     * Persistent-data marker that isManagedGuard accepts as proof the entity was spawned here.
     */
    private static final String TAG_VILLAGE_GUARD = "villagerpatrols_village_guard";
    /**
     * Game time written at spawn; the removal paths sort on it so the oldest guards are kept.
     */
    private static final String TAG_VILLAGE_GUARD_SPAWN_TIME = "villagerpatrols_village_guard_spawn_time";
    private static final String TAG_VILLAGE_GUARD_ROLE = "villagerpatrols_village_guard_role";
    private static final String GROUP_TYPE = "village_guard_group";
    private static final String LEADER_ROLE = "village_guard_leader";
    private static final String GUARD_ROLE = "village_guard";
    /**
     * Caps per bell; counts above these are trimmed and counts below them are refilled.
     */
    private static final int MAX_GUARDS = 4;
    private static final int MAX_LEADERS = 1;
    private static final int MAX_TOTAL_GUARDS = MAX_GUARDS + MAX_LEADERS;
    /**
     * Used both for the number of random player picks per tick and for the number of random
     * offsets tried around one player.
     */
    private static final int PLAYER_SEARCH_ATTEMPTS = 8;
    private static final int VILLAGE_SEARCH_RADIUS = 48;
    /**
     * Passed to isCloseToVillage as its section distance, for bell search and for every spawn
     * position check.
     */
    private static final int VILLAGE_RADIUS_SECTIONS = 6;
    private static final int GUARD_COUNT_RADIUS = 64;
    /**
     * Also used as the vertical size of both roster boxes, so they reach 48 blocks above and below
     * the bell's centre.
     */
    private static final int MANAGED_GUARD_AREA_RADIUS = 96;
    private static final int SPAWN_ANCHOR_SEARCH_RADIUS = 48;
    private static final int SPAWN_RADIUS = 16;
    private static final int SPAWN_POSITION_ATTEMPTS = 64;
    private static final int BELL_SEARCH_RADIUS = 64;
    /**
     * Cooldown after a successful spawn is 48000 to 72000 ticks, which at 20 ticks per second is
     * 40 to 60 minutes.
     */
    private static final int RESPAWN_COOLDOWN_MIN_TICKS = 48000;
    private static final int RESPAWN_COOLDOWN_MAX_TICKS = 72000;

    /**
     * In-memory copy keyed by dimension and coordinates; it is empty after a restart, which is why
     * the saved state is also consulted.
     */
    private final Map<GuardBellKey, Long> nextRespawnByBell = new HashMap<>();

    public void onLevelTick(LevelTickEvent.Post event) {
        // hasTime filters out levels whose time is not advancing this tick.
        if (!(event.getLevel() instanceof ServerLevel serverLevel) || !event.hasTime()) {
            return;
        }

        if (serverLevel.dimension() != Level.OVERWORLD) {
            return;
        }

        if (serverLevel.getDifficulty() == Difficulty.PEACEFUL) {
            return;
        }

        if (!Config.ENABLE_VILLAGE_GUARDS.get()) {
            return;
        }

        // With no eligible player there is nothing to anchor a bell search on.
        List<ServerPlayer> players = serverLevel.getPlayers(candidate -> candidate.isAlive() && !candidate.isSpectator());
        if (players.isEmpty()) {
            return;
        }

        long gameTime = serverLevel.getGameTime();
        // Loads the saved cooldowns or creates an empty state the first time.
        VillageGuardSpawnState spawnState = serverLevel.getDataStorage().computeIfAbsent(
                VillageGuardSpawnState.factory(),
                VillageGuardSpawnState.dataName()
        );

        // Players are drawn with replacement, so one player can be picked several times in a tick.
        for (int attempt = 0; attempt < PLAYER_SEARCH_ATTEMPTS; attempt++) {
            ServerPlayer player = players.get(serverLevel.random.nextInt(players.size()));
            BlockPos bellPos = findVillageBell(serverLevel, player);
            if (bellPos == null) {
                continue;
            }

            if (WardBannerManager.isBlocked(serverLevel, bellPos)) {
                continue;
            }

            String groupId = VillageGuardHome.createGroupId(serverLevel.dimension(), bellPos);
            GuardBellKey bellKey = new GuardBellKey(serverLevel.dimension(), bellPos.getX(), bellPos.getY(), bellPos.getZ());
            // The managed roster counts every tagged guard in a 192 by 96 by 192 box, whatever
            // bell it belongs to, so guards from a neighbouring bell also fill this bell's caps.
            ManagedGuardRoster managedRoster = collectManagedGuardRoster(serverLevel, bellPos, MANAGED_GUARD_AREA_RADIUS);
            // Discarded entities fail the isRemoved filter, so collecting again gives counts
            // without them.
            if (cleanupExcessManagedGuards(bellPos, groupId, managedRoster)) {
                managedRoster = collectManagedGuardRoster(serverLevel, bellPos, MANAGED_GUARD_AREA_RADIUS);
            }
            GuardRoster roster = collectGuardRoster(serverLevel, bellPos, groupId);

            // Trims guards matched to this bell within a 128-wide box, keeping the oldest by spawn
            // time.
            if (cleanupDuplicateGuards(roster)) {
                roster = collectGuardRoster(serverLevel, bellPos, groupId);
            }

            // Takes the later cooldown; for example, after a restart the map gives 0 and the saved
            // state 150000, so this bell waits until game time 150000.
            long nextRespawn = Math.max(
                    nextRespawnByBell.getOrDefault(bellKey, 0L),
                    spawnState.getNextRespawn(groupId)
            );
            if (gameTime < nextRespawn) {
                continue;
            }

            // Example: 0 leaders and 4 guards gives missingLeader 1, missingGuards 0 and
            // remainingCapacity 1, so only a leader is spawned.
            GuardCounts counts = managedRoster.counts();
            int missingLeader = Math.max(0, MAX_LEADERS - counts.leaders());
            int missingGuards = Math.max(0, MAX_GUARDS - counts.guards());
            int remainingCapacity = MAX_TOTAL_GUARDS - counts.total();

            if (remainingCapacity <= 0 || (missingLeader == 0 && missingGuards == 0)) {
                continue;
            }

            int spawned = 0;
            // The leader is tried first so it takes a free slot before the guards do.
            if (missingLeader > 0 && remainingCapacity > 0 && spawnGuard(serverLevel, bellPos, groupId, ModEntities.VILLAGE_GUARD_LEADER.get(), LEADER_ROLE)) {
                spawned++;
                remainingCapacity--;
            }

            // Failed guard spawns are not retried here; the shortfall is handled on a later tick.
            int guardsToSpawn = Math.min(missingGuards, remainingCapacity);
            for (int i = 0; i < guardsToSpawn; i++) {
                if (spawnGuard(serverLevel, bellPos, groupId, ModEntities.VILLAGE_GUARD.get(), GUARD_ROLE)) {
                    spawned++;
                }
            }

            // The cooldown is set only when something spawned, so a bell where every spawn failed
            // can be tried again by the next attempt or tick.
            if (spawned > 0) {
                long scheduledRespawn = gameTime + randomBetween(serverLevel, RESPAWN_COOLDOWN_MIN_TICKS, RESPAWN_COOLDOWN_MAX_TICKS);
                nextRespawnByBell.put(bellKey, scheduledRespawn);
                spawnState.setNextRespawn(groupId, scheduledRespawn);
                return;
            }
        }
    }

    /**
     * Checks the player's own position first, then up to eight random points within 48 blocks on
     * each horizontal axis at the player's Y; returns null if none is near a village with a bell
     * in range.
     */
    private BlockPos findVillageBell(ServerLevel level, ServerPlayer player) {
        BlockPos origin = player.blockPosition();

        if (level.isCloseToVillage(origin, VILLAGE_RADIUS_SECTIONS)) {
            BlockPos bell = VillageGuardHome.findNearestBell(level, origin, BELL_SEARCH_RADIUS);
            if (bell != null) {
                return bell;
            }
        }

        for (int attempt = 0; attempt < PLAYER_SEARCH_ATTEMPTS; attempt++) {
            // nextInt(97) - 48 yields offsets from -48 to 48 inclusive.
            int offsetX = level.random.nextInt(VILLAGE_SEARCH_RADIUS * 2 + 1) - VILLAGE_SEARCH_RADIUS;
            int offsetZ = level.random.nextInt(VILLAGE_SEARCH_RADIUS * 2 + 1) - VILLAGE_SEARCH_RADIUS;
            BlockPos candidate = origin.offset(offsetX, 0, offsetZ);
            if (!level.isCloseToVillage(candidate, VILLAGE_RADIUS_SECTIONS)) {
                continue;
            }

            BlockPos bell = VillageGuardHome.findNearestBell(level, candidate, BELL_SEARCH_RADIUS);
            if (bell != null) {
                return bell;
            }
        }

        return null;
    }

    /**
     * Collects only guards whose group id, bell anchor or home matches this bell, in a box 128
     * blocks wide and 96 tall.
     */
    private GuardRoster collectGuardRoster(ServerLevel level, BlockPos bellPos, String groupId) {
        AABB searchBox = AABB.ofSize(Vec3.atCenterOf(bellPos), GUARD_COUNT_RADIUS * 2.0, MANAGED_GUARD_AREA_RADIUS, GUARD_COUNT_RADIUS * 2.0);
        List<VillageGuardEntity> guards = new ArrayList<>();
        List<VillageGuardLeaderEntity> leaders = new ArrayList<>();

        for (AbstractKnightEntity entity : level.getEntitiesOfClass(
                AbstractKnightEntity.class,
                searchBox,
                candidate -> isCountableGuard(candidate, bellPos, groupId)
        )) {
            // The leader test runs first, so an entity that is both types is counted only as a
            // leader.
            if (entity instanceof VillageGuardLeaderEntity leader) {
                leaders.add(leader);
            } else if (entity instanceof VillageGuardEntity guard) {
                guards.add(guard);
            }
        }

        return new GuardRoster(guards, leaders);
    }

    /**
     * Unlike collectGuardRoster, this accepts any guard with a managed marker, with no check
     * against this bell.
     */
    private ManagedGuardRoster collectManagedGuardRoster(ServerLevel level, BlockPos bellPos, int radius) {
        AABB searchBox = AABB.ofSize(Vec3.atCenterOf(bellPos), radius * 2.0, MANAGED_GUARD_AREA_RADIUS, radius * 2.0);
        List<VillageGuardEntity> guards = new ArrayList<>();
        List<VillageGuardLeaderEntity> leaders = new ArrayList<>();

        for (AbstractKnightEntity entity : level.getEntitiesOfClass(
                AbstractKnightEntity.class,
                searchBox,
                this::isManagedGuard
        )) {
            if (entity instanceof VillageGuardLeaderEntity leader) {
                leaders.add(leader);
            } else if (entity instanceof VillageGuardEntity guard) {
                guards.add(guard);
            }
        }

        return new ManagedGuardRoster(guards, leaders);
    }

    private boolean isCountableGuard(AbstractKnightEntity entity, BlockPos bellPos, String groupId) {
        return entity.isAlive()
                && !entity.isRemoved()
                && (entity instanceof VillageGuardEntity || entity instanceof VillageGuardLeaderEntity)
                && matchesGuardBell(entity, bellPos, groupId);
    }

    private boolean cleanupDuplicateGuards(GuardRoster roster) {
        boolean removed = false;
        // The non-short-circuit |= makes both the leader and guard lists get trimmed even when the
        // first one changes.
        removed |= removeExcessEntities(roster.leaders(), MAX_LEADERS);
        removed |= removeExcessEntities(roster.guards(), MAX_GUARDS);
        return removed;
    }

    private boolean cleanupExcessManagedGuards(BlockPos bellPos, String groupId, ManagedGuardRoster roster) {
        boolean removed = false;
        removed |= removeExcessManagedEntities(roster.leaders(), MAX_LEADERS, bellPos, groupId);
        removed |= removeExcessManagedEntities(roster.guards(), MAX_GUARDS, bellPos, groupId);
        return removed;
    }

    /**
     * Sorts a copy by spawn time ascending, keeps the first maxAllowed and discards the rest; for
     * example, leaders spawned at 100, 50 and 200 with a cap of 1 keep the one from 50.
     */
    private boolean removeExcessEntities(List<? extends AbstractKnightEntity> entities, int maxAllowed) {
        if (entities.size() <= maxAllowed) {
            return false;
        }

        List<AbstractKnightEntity> sorted = new ArrayList<>(entities);
        sorted.sort(Comparator.comparingLong(this::guardSpawnTime));

        boolean removed = false;
        for (int i = maxAllowed; i < sorted.size(); i++) {
            sorted.get(i).discard();
            removed = true;
        }

        return removed;
    }

    /**
     * Same trimming as removeExcessEntities, but the order comes from
     * managedGuardRetentionComparator, so the entities kept are the ones best tied to this bell.
     */
    private boolean removeExcessManagedEntities(List<? extends AbstractKnightEntity> entities, int maxAllowed, BlockPos bellPos, String groupId) {
        if (entities.size() <= maxAllowed) {
            return false;
        }

        List<AbstractKnightEntity> sorted = new ArrayList<>(entities);
        sorted.sort(managedGuardRetentionComparator(bellPos, groupId));

        boolean removed = false;
        for (int i = maxAllowed; i < sorted.size(); i++) {
            sorted.get(i).discard();
            removed = true;
        }

        return removed;
    }

    private long guardSpawnTime(AbstractKnightEntity entity) {
        // A missing tag reads as 0, so guards without it sort as the oldest and are kept first.
        return entity.getPersistentData().getLong(TAG_VILLAGE_GUARD_SPAWN_TIME);
    }

    // Guards of this group come first, then those tied to this bell, then the closest and the oldest.
    private java.util.Comparator<AbstractKnightEntity> managedGuardRetentionComparator(BlockPos bellPos, String groupId) {
        // Booleans sort false before true, which is why each match test is negated so that
        // matching entities come first.
        return java.util.Comparator
                .comparing((AbstractKnightEntity entity) -> !groupId.equals(entity.getPersistentData().getString("villagerpatrols_group_id")))
                .thenComparing(entity -> !matchesGuardBell(entity, bellPos, groupId))
                .thenComparingDouble(entity -> entity.blockPosition().distSqr(bellPos))
                .thenComparingLong(this::guardSpawnTime);
    }

    /**
     * A guard type needs at least one of four markers to be managed; unmarked guards are never
     * counted or discarded here.
     */
    private boolean isManagedGuard(AbstractKnightEntity entity) {
        if (!entity.isAlive() || entity.isRemoved()) {
            return false;
        }

        if (!(entity instanceof VillageGuardEntity) && !(entity instanceof VillageGuardLeaderEntity)) {
            return false;
        }

        return entity.getPersistentData().getBoolean(TAG_VILLAGE_GUARD)
                || entity.getPersistentData().contains("villagerpatrols_group_id")
                || VillageGuardHome.hasBellAnchor(entity)
                || VillageGuardHome.hasHome(entity);
    }

    private boolean matchesGuardBell(AbstractKnightEntity entity, BlockPos bellPos, String groupId) {
        // Tried in order: group id, bell anchor, then the older home position.
        if (groupId.equals(entity.getPersistentData().getString("villagerpatrols_group_id"))) {
            return true;
        }

        BlockPos entityBell = VillageGuardHome.getBellAnchor(entity);
        if (bellPos.equals(entityBell)) {
            return true;
        }

        BlockPos legacyHome = VillageGuardHome.getHome(entity);
        return bellPos.equals(legacyHome);
    }

    /**
     * Returns false before creating anything when no anchor or surface is found; on success the
     * entity is tagged, grouped and anchored to the bell before it is added to the level.
     */
    private boolean spawnGuard(ServerLevel level, BlockPos bellPos, String groupId, net.minecraft.world.entity.EntityType<? extends AbstractKnightEntity> type, String role) {
        Optional<BlockPos> spawnAnchor = findSpawnAnchorNearVillage(level, bellPos);
        if (spawnAnchor.isEmpty()) {
            return false;
        }

        BlockPos surface = findSpawnSurface(level, bellPos, spawnAnchor.get(), type, pos -> true);
        if (surface == null) {
            return false;
        }

        AbstractKnightEntity entity = type.create(level);
        if (entity == null) {
            return false;
        }

        // The +0.5 offsets centre the entity on the block, and the yaw is random.
        entity.moveTo(surface.getX() + 0.5D, surface.getY(), surface.getZ() + 0.5D, level.random.nextFloat() * 360.0F, 0.0F);
        entity.finalizeSpawn(level, level.getCurrentDifficultyAt(surface), MobSpawnType.EVENT, null);
        // Keeps the guard from despawning, so the caps, not despawning, limit the group.
        entity.setPersistenceRequired();
        entity.getPersistentData().putBoolean(TAG_VILLAGE_GUARD, true);
        entity.getPersistentData().putLong(TAG_VILLAGE_GUARD_SPAWN_TIME, level.getGameTime());
        entity.getPersistentData().putString(TAG_VILLAGE_GUARD_ROLE, role);
        entity.setGroupData(groupId, GROUP_TYPE, role);
        entity.setSpawnedCompanions(true);
        VillageGuardHome.setBellAnchor(entity, bellPos);
        level.addFreshEntity(entity);
        return true;
    }

    /**
     * Prefers the living villager nearest the bell within a 96-wide, 32-tall box, and otherwise
     * the closest occupied home point of interest within 48 blocks; empty if neither exists.
     */
    private Optional<BlockPos> findSpawnAnchorNearVillage(ServerLevel level, BlockPos bellPos) {
        AABB villagerSearchBox = AABB.ofSize(Vec3.atCenterOf(bellPos), SPAWN_ANCHOR_SEARCH_RADIUS * 2.0, 32.0, SPAWN_ANCHOR_SEARCH_RADIUS * 2.0);
        List<Villager> villagers = level.getEntitiesOfClass(
                Villager.class,
                villagerSearchBox,
                candidate -> candidate.isAlive() && !candidate.isRemoved()
        );

        Villager closestVillager = null;
        double closestDistance = Double.MAX_VALUE;
        for (Villager villager : villagers) {
            double distance = villager.blockPosition().distSqr(bellPos);
            if (distance < closestDistance) {
                closestDistance = distance;
                closestVillager = villager;
            }
        }

        if (closestVillager != null) {
            return Optional.of(closestVillager.blockPosition());
        }

        return level.getPoiManager().findClosest(
                poi -> poi.is(PoiTypes.HOME),
                bellPos,
                SPAWN_ANCHOR_SEARCH_RADIUS,
                PoiManager.Occupancy.IS_OCCUPIED
        );
    }

    private BlockPos findSpawnSurface(
            ServerLevel level,
            BlockPos bellPos,
            BlockPos spawnAnchor,
            net.minecraft.world.entity.EntityType<? extends AbstractKnightEntity> type,
            java.util.function.Predicate<BlockPos> extraFilter
    ) {
        // Each of the 64 attempts picks a random column around the anchor, then scans it downward
        // for a valid spot.
        for (int attempt = 0; attempt < SPAWN_POSITION_ATTEMPTS; attempt++) {
            int range = prioritizedSpawnRange(attempt);
            int offsetX = level.random.nextInt(range * 2 + 1) - range;
            int offsetZ = level.random.nextInt(range * 2 + 1) - range;
            BlockPos base = spawnAnchor.offset(offsetX, 0, offsetZ);
            if (!level.isLoaded(base) || !level.isCloseToVillage(base, VILLAGE_RADIUS_SECTIONS) || !extraFilter.test(base)) {
                continue;
            }

            // Scans seven heights, from two above the anchor to four below; an anchor at Y 64
            // tries 66 down to 60.
            int startY = spawnAnchor.getY() + 2;
            for (int offsetY = 0; offsetY <= 6; offsetY++) {
                BlockPos surface = new BlockPos(base.getX(), startY - offsetY, base.getZ());
                if (isSpawnPositionValid(level, bellPos, surface, type)) {
                    return surface;
                }
            }
        }

        return null;
    }

    /**
     * Rings grow with the attempt number: attempts 0 to 15 use 4, 16 to 31 use 8, 32 to 47 use 12,
     * and 48 to 63 use 16, so nearer spots are tried first.
     */
    private int prioritizedSpawnRange(int attempt) {
        if (attempt < 16) {
            return 4;
        }
        if (attempt < 32) {
            return 8;
        }
        if (attempt < 48) {
            return 12;
        }
        return SPAWN_RADIUS;
    }

    private boolean isSpawnPositionValid(
            ServerLevel level,
            BlockPos bellPos,
            BlockPos surface,
            net.minecraft.world.entity.EntityType<? extends AbstractKnightEntity> type
    ) {
        // Cheap block and fluid checks run before the entity-based collision test.
        if (!level.isLoaded(surface) || !level.isLoaded(surface.above())) {
            return false;
        }

        if (!level.isCloseToVillage(surface, VILLAGE_RADIUS_SECTIONS)) {
            return false;
        }

        // The block below must block motion, so the guard stands on something solid.
        if (!level.getBlockState(surface.below()).blocksMotion()) {
            return false;
        }

        if (!SpawnSurfaceValidator.hasValidSpawnSupport(level, surface)) {
            return false;
        }

        // Both the feet and head blocks must be free of fluid.
        if (!level.getFluidState(surface).isEmpty() || !level.getFluidState(surface.above()).isEmpty()) {
            return false;
        }

        // A throwaway entity is created only to test its bounding box at this spot and is never
        // added to the level; this can happen up to 448 times per spawnGuard call.
        AbstractKnightEntity entity = type.create(level);
        if (entity == null) {
            return false;
        }

        entity.moveTo(surface.getX() + 0.5D, surface.getY(), surface.getZ() + 0.5D, level.random.nextFloat() * 360.0F, 0.0F);
        return level.noCollision(entity);
    }

    private int randomBetween(ServerLevel level, int minInclusive, int maxInclusive) {
        // Both bounds are inclusive: 48000 + nextInt(24001) yields 48000 to 72000.
        return minInclusive + level.random.nextInt(maxInclusive - minInclusive + 1);
    }

    /**
     * Record equality on dimension and coordinates makes this usable as the cooldown map key.
     */
    private record GuardBellKey(ResourceKey<Level> dimension, int x, int y, int z) {
    }

    private record GuardCounts(int guards, int leaders) {
        private int total() {
            return guards + leaders;
        }
    }

    /**
     * Built from isManagedGuard over the wide area, and its counts drive the refill.
     */
    private record ManagedGuardRoster(List<VillageGuardEntity> guards, List<VillageGuardLeaderEntity> leaders) {
        private GuardCounts counts() {
            return new GuardCounts(guards.size(), leaders.size());
        }
    }

    /**
     * Built from guards matched to this bell, and used only for duplicate trimming.
     */
    private record GuardRoster(List<VillageGuardEntity> guards, List<VillageGuardLeaderEntity> leaders) {
        private GuardCounts counts() {
            return new GuardCounts(guards.size(), leaders.size());
        }
    }
}
