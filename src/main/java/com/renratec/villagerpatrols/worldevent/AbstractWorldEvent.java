/*
 * Plans and spawns groups of mobs as world events around a player. createPlan picks a point on a
 * ring around the player and checks it with the caller's predicate. It then builds member
 * definitions and finds a position for each member in order, sharing an occupied list so later
 * members keep clear of earlier ones; one member without a position drops the whole plan.
 * spawnPlan later turns each placement into a live mob tagged with the group's id, type and role.
 * Subclasses tune counts, radii, biomes and position rules through the abstract and overridable
 * hooks.
 */
package com.renratec.villagerpatrols.worldevent;

import com.renratec.villagerpatrols.Config;
import com.renratec.villagerpatrols.spawn.SpawnSurfaceValidator;
import com.renratec.villagerpatrols.ward.WardBannerManager;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.TagKey;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;

abstract class AbstractWorldEvent {
    /**
     * Each tag lives in the villagerpatrols namespace, built by biomeTag. The desert, traveler and
     * witch tags allow a biome, while NO_COMMON_WORLD_EVENTS excludes one.
     */
    private static final TagKey<Biome> DESERT_WORLD_EVENTS = biomeTag("desert_world_events");
    private static final TagKey<Biome> LONE_DESERT_TRAVELER_WORLD_EVENTS = biomeTag("lone_desert_traveler_world_events");
    private static final TagKey<Biome> LONE_ICE_TRAVELER_WORLD_EVENTS = biomeTag("lone_ice_traveler_world_events");
    private static final TagKey<Biome> WITCH_WORLD_EVENTS = biomeTag("witch_world_events");
    private static final TagKey<Biome> NO_COMMON_WORLD_EVENTS = biomeTag("no_common_world_events");
    /**
     * Keys written into each spawned mob's persistent data by spawnEntity. Changing a string stops
     * matching mobs already saved under the old key.
     */
    private static final String TAG_EVENT_ENTITY = "villagerpatrols_event_entity";
    private static final String TAG_EVENT_SPAWN_TIME = "villagerpatrols_event_spawn_time";
    private static final String TAG_GROUP_ID = "villagerpatrols_group_id";
    private static final String TAG_GROUP_TYPE = "villagerpatrols_group_type";
    private static final String TAG_GROUP_ROLE = "villagerpatrols_group_role";
    /**
     * Random columns tried per member before findSpawnPosition gives up, which in turn fails the
     * whole plan.
     */
    private static final int POSITION_ATTEMPTS = 64;

    abstract String groupType();
    abstract int selectionWeight();
    abstract int minPlayerDistance();
    abstract int maxPlayerDistance();
    abstract int minCount();
    abstract int maxCount();
    abstract int clusterRadius();

    abstract int proximityRadius();

    abstract int villageAvoidanceRadiusSections();

    protected abstract EntityType<? extends Mob> entityType();

    protected abstract String groupRole();

    protected boolean canStart(ServerLevel level) {
        return true;
    }

    protected boolean canUseBiome(ServerLevel level, BlockPos pos) {
        return true;
    }

    protected boolean isExtraSpawnPositionValid(ServerLevel level, BlockPos surface) {
        return true;
    }

    protected boolean requiresSkyAccess() {
        return true;
    }

    /**
     * Follows requiresSkyAccess unless overridden, so turning off sky access also drops the height
     * check by default.
     */
    protected boolean enforceSurfaceHeightSafety() {
        return requiresSkyAccess();
    }

    /**
     * createPlan takes the ring radius from these two methods, not from minPlayerDistance or
     * maxPlayerDistance. The defaults read the global config.
     */
    protected int effectiveMinPlayerDistance() {
        return Config.worldEventMinPlayerDistance();
    }

    protected int effectiveMaxPlayerDistance() {
        return Config.worldEventMaxPlayerDistance();
    }

    /**
     * The offset covers the square of side 2r+1 around the anchor; with clusterRadius 3,
     * nextInt(7) - 3 gives -3..3 on each axis. Unloaded columns are skipped before any height or
     * block lookup. Returns null after 64 misses.
     */
    protected BlockPos findSpawnPosition(ServerLevel level, BlockPos anchor, EntityType<? extends Mob> type, List<Vec3> occupied) {
        for (int attempt = 0; attempt < POSITION_ATTEMPTS; attempt++) {
            int offsetX = level.random.nextInt(clusterRadius() * 2 + 1) - clusterRadius();
            int offsetZ = level.random.nextInt(clusterRadius() * 2 + 1) - clusterRadius();
            BlockPos base = anchor.offset(offsetX, 0, offsetZ);
            if (!level.isLoaded(base)) {
                continue;
            }

            BlockPos surface = resolveSpawnPosition(level, base);
            if (isSpawnPositionValid(level, surface, type, occupied)) {
                return surface;
            }
        }

        return null;
    }

    /**
     * Takes the top motion-blocking block, ignoring leaves, so a mob lands on ground or a roof
     * rather than in a canopy. Subclasses can override this to spawn elsewhere.
     */
    protected BlockPos resolveSpawnPosition(ServerLevel level, BlockPos base) {
        return level.getHeightmapPos(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, base);
    }

    protected final boolean canUseDesertWorldEventBiome(ServerLevel level, BlockPos pos) {
        return level.getBiome(pos).is(DESERT_WORLD_EVENTS);
    }

    protected final boolean canUseLoneDesertTravelerWorldEventBiome(ServerLevel level, BlockPos pos) {
        return level.getBiome(pos).is(LONE_DESERT_TRAVELER_WORLD_EVENTS);
    }

    protected final boolean canUseLoneIceTravelerWorldEventBiome(ServerLevel level, BlockPos pos) {
        return level.getBiome(pos).is(LONE_ICE_TRAVELER_WORLD_EVENTS);
    }

    protected final boolean canUseWitchWorldEventBiome(ServerLevel level, BlockPos pos) {
        return level.getBiome(pos).is(WITCH_WORLD_EVENTS);
    }

    protected final boolean canUseCommonWorldEventBiome(ServerLevel level, BlockPos pos) {
        return !level.getBiome(pos).is(NO_COMMON_WORLD_EVENTS);
    }

    protected void afterSpawn(ServerLevel level, Mob entity, SpawnPlacement placement) {
    }

    protected void prepareSpawnedEntity(ServerLevel level, Mob entity, SpawnPlacement placement, String groupId) {
    }

    /**
     * angle falls in [0, 2π). Example: player at x = 100.3, angle 0, radius 40 gives centerX =
     * floor(140.3) = 140. Y is the player's block Y, which findSpawnPosition later replaces
     * through the heightmap.
     */
    final WorldEventPlan createPlan(ServerLevel level, ServerPlayer player, Predicate<BlockPos> centerValidator) {
        float angle = level.random.nextFloat() * ((float) Math.PI * 2.0F);
        int radius = randomBetween(level, effectiveMinPlayerDistance(), effectiveMaxPlayerDistance());
        int centerX = Mth.floor(player.getX() + Math.cos(angle) * radius);
        int centerZ = Mth.floor(player.getZ() + Math.sin(angle) * radius);
        BlockPos center = new BlockPos(centerX, player.blockPosition().getY(), centerZ);

        if (!centerValidator.test(center)) {
            return null;
        }

        // Returns null if the predicate rejects the center or any member can't be placed. Every
        // member shares one random UUID string as its group id.
        List<SpawnPlacement> placements = findPlacements(level, center, buildDefinitions(level));
        if (placements == null) {
            return null;
        }

        return new WorldEventPlan(placements, UUID.randomUUID().toString());
    }

    /**
     * Positions are not rechecked here, so the world may have changed since createPlan validated
     * them.
     */
    final void spawnPlan(ServerLevel level, WorldEventPlan plan) {
        for (SpawnPlacement placement : plan.placements()) {
            spawnEntity(level, placement, plan.groupId());
        }
    }

    /**
     * Both bounds are inclusive; min 1, max 4 gives 1 + nextInt(4), so 1..4. Equal or reversed
     * bounds return min, which keeps nextInt's argument positive.
     */
    protected final int randomBetween(ServerLevel level, int minInclusive, int maxInclusive) {
        if (maxInclusive <= minInclusive) {
            return minInclusive;
        }
        return minInclusive + level.random.nextInt(maxInclusive - minInclusive + 1);
    }

    /**
     * Every member gets the same entityType and groupRole. A count of zero yields an empty list,
     * which findPlacements returns as an empty, non-null plan.
     */
    protected List<EntitySpawnDefinition> buildDefinitions(ServerLevel level) {
        int totalMembers = randomBetween(level, minCount(), maxCount());
        List<EntitySpawnDefinition> definitions = new ArrayList<>();
        while (definitions.size() < totalMembers) {
            definitions.add(new EntitySpawnDefinition(entityType(), groupRole()));
        }
        return definitions;
    }

    private List<SpawnPlacement> findPlacements(ServerLevel level, BlockPos anchor, List<EntitySpawnDefinition> definitions) {
        List<SpawnPlacement> placements = new ArrayList<>();
        List<Vec3> occupied = new ArrayList<>();

        // Each accepted position is added to occupied before the next search, so members are
        // placed strictly in list order.
        for (EntitySpawnDefinition definition : definitions) {
            SpawnPlacement placement = findPlacement(level, anchor, definition, occupied);
            if (placement == null) {
                return null;
            }
            placements.add(placement);
            occupied.add(Vec3.atBottomCenterOf(placement.pos()));
        }

        return placements;
    }

    private SpawnPlacement findPlacement(ServerLevel level, BlockPos anchor, EntitySpawnDefinition definition, List<Vec3> occupied) {
        BlockPos spawnPos = findSpawnPosition(level, anchor, definition.type(), occupied);
        return spawnPos == null ? null : new SpawnPlacement(definition.type(), definition.role(), spawnPos);
    }

    /**
     * The cheap block, biome and fluid checks come first. The occupied and collision checks come
     * last because they scan the list and create a mob.
     */
    protected final boolean isSpawnPositionValid(ServerLevel level, BlockPos surface, EntityType<? extends Mob> type, List<Vec3> occupied) {
        if (!level.isLoaded(surface) || !level.isLoaded(surface.above())) {
            return false;
        }

        if (WardBannerManager.isBlocked(level, surface)) {
            return false;
        }

        if (!canUseBiome(level, surface)) {
            return false;
        }

        if (requiresSkyAccess() && !level.canSeeSkyFromBelowWater(surface)) {
            return false;
        }

        // The block under the feet must block motion, so a mob never stands on air, plants or
        // liquid.
        if (!level.getBlockState(surface.below()).blocksMotion()) {
            return false;
        }

        if (!SpawnSurfaceValidator.hasValidSpawnSupport(level, surface)) {
            return false;
        }

        // Both the feet and head blocks must be free of any fluid.
        if (!level.getFluidState(surface).isEmpty() || !level.getFluidState(surface.above()).isEmpty()) {
            return false;
        }

        if (enforceSurfaceHeightSafety() && !SpawnSurfaceValidator.isSurfaceHeightSafe(level, surface)) {
            return false;
        }

        if (!isExtraSpawnPositionValid(level, surface)) {
            return false;
        }

        Vec3 spawnPos = Vec3.atBottomCenterOf(surface);
        for (Vec3 occupiedPos : occupied) {
            // 2.25 is 1.5 squared, so bottom centers closer than 1.5 blocks reject the spot. The
            // distance is 3D, so height differences count too.
            if (occupiedPos.distanceToSqr(spawnPos) < 2.25D) {
                return false;
            }
        }

        // This mob is only a probe for the collision box and is never added to the level.
        Mob entity = type.create(level);
        if (entity == null) {
            return false;
        }

        entity.moveTo(spawnPos.x, surface.getY(), spawnPos.z, level.random.nextFloat() * 360.0F, 0.0F);
        return level.noCollision(entity);
    }

    private void spawnEntity(ServerLevel level, SpawnPlacement placement, String groupId) {
        Mob entity = placement.type().create(level);
        if (entity == null) {
            return;
        }

        BlockPos pos = placement.pos();
        // The +0.5 offsets center the mob in the block, matching the Vec3.atBottomCenterOf point
        // used during validation.
        entity.moveTo(pos.getX() + 0.5D, pos.getY(), pos.getZ() + 0.5D, level.random.nextFloat() * 360.0F, 0.0F);
        entity.finalizeSpawn(level, level.getCurrentDifficultyAt(pos), MobSpawnType.EVENT, null);
        // Tags are written before addFreshEntity, so they are already set when the mob joins the
        // level.
        entity.getPersistentData().putBoolean(TAG_EVENT_ENTITY, true);
        entity.getPersistentData().putLong(TAG_EVENT_SPAWN_TIME, level.getGameTime());
        entity.getPersistentData().putString(TAG_GROUP_ID, groupId);
        entity.getPersistentData().putString(TAG_GROUP_TYPE, groupType());
        entity.getPersistentData().putString(TAG_GROUP_ROLE, placement.role());

        // Runs after finalizeSpawn, so subclass changes to equipment or stats are not replaced by
        // it.
        prepareSpawnedEntity(level, entity, placement, groupId);

        level.addFreshEntity(entity);
        // afterSpawn sees the mob only once it is in the level.
        afterSpawn(level, entity, placement);
    }

    protected record EntitySpawnDefinition(EntityType<? extends Mob> type, String role) {
    }

    protected record SpawnPlacement(EntityType<? extends Mob> type, String role, BlockPos pos) {
    }

    record WorldEventPlan(List<SpawnPlacement> placements, String groupId) {
    }

    private static TagKey<Biome> biomeTag(String path) {
        return TagKey.create(Registries.BIOME, ResourceLocation.fromNamespaceAndPath("villagerpatrols", path));
    }
}
