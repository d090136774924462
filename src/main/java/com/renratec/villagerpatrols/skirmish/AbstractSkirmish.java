package com.renratec.villagerpatrols.skirmish;

import com.renratec.villagerpatrols.Config;
import com.renratec.villagerpatrols.entity.AbstractKnightEntity;
import com.renratec.villagerpatrols.entity.FemaleVillagerEntity;
import com.renratec.villagerpatrols.entity.HumanEvokerEntity;
import com.renratec.villagerpatrols.entity.HumanPillagerEntity;
import com.renratec.villagerpatrols.entity.HumanVindicatorEntity;
import com.renratec.villagerpatrols.entity.MaleVillagerEntity;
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

/**
 * Base for skirmish events. It picks a center near a player, places two clustered sides on
 * opposite sides of that center, then spawns both sides tagged with shared group data. A plan is
 * built only when every member of both sides has a position.
 */
abstract class AbstractSkirmish {
    /**
     * Biomes in these tags are refused by the matching canUse helper. A subclass opts in through
     * canUseBiome.
     */
    private static final TagKey<Biome> NO_COMMON_SKIRMISHES = biomeTag("no_common_skirmishes");
    private static final TagKey<Biome> NO_ORC_SKIRMISHES = biomeTag("no_orc_skirmishes");
    private static final String TAG_EVENT_ENTITY = "villagerpatrols_event_entity";
    private static final String TAG_EVENT_SPAWN_TIME = "villagerpatrols_event_spawn_time";
    private static final String TAG_GROUP_ID = "villagerpatrols_group_id";
    private static final String TAG_GROUP_TYPE = "villagerpatrols_group_type";
    private static final String TAG_GROUP_ROLE = "villagerpatrols_group_role";
    private static final int POSITION_ATTEMPTS = 64;

    abstract String groupType();

    abstract int selectionWeight();

    abstract int minPlayerDistance();

    abstract int maxPlayerDistance();

    abstract int minSideSeparation();

    abstract int maxSideSeparation();

    abstract int sideClusterRadius();

    abstract int proximityRadius();

    abstract int villageAvoidanceRadiusSections();

    protected abstract List<EntitySpawnDefinition> buildFriendlySide(ServerLevel level);

    protected abstract List<EntitySpawnDefinition> buildEnemySide(ServerLevel level);

    /**
     * Checked before any random draw, so a refusal uses no randomness.
     */
    protected boolean canStart(ServerLevel level) {
        return true;
    }

    /**
     * Tested at every candidate spawn surface, not at the center. The default allows all biomes.
     */
    protected boolean canUseBiome(ServerLevel level, BlockPos pos) {
        return true;
    }

    protected final boolean canUseCommonSkirmishBiome(ServerLevel level, BlockPos pos) {
        return !level.getBiome(pos).is(NO_COMMON_SKIRMISHES);
    }

    protected final boolean canUseOrcSkirmishBiome(ServerLevel level, BlockPos pos) {
        return !level.getBiome(pos).is(NO_ORC_SKIRMISHES);
    }

    protected void afterSpawn(ServerLevel level, Mob entity, SpawnPlacement placement) {
    }

    protected void prepareSpawnedEntity(ServerLevel level, Mob entity, SpawnPlacement placement, String groupId) {
    }

    final SkirmishPlan createPlan(ServerLevel level, ServerPlayer player, Predicate<BlockPos> centerValidator) {
        if (!canStart(level)) {
            return null;
        }

        // The center lies radius blocks from the player in a random direction. Its Y is the
        // player's and only matters to centerValidator, because placements take their height from
        // the heightmap.
        float angle = level.random.nextFloat() * (float) (Math.PI * 2.0D);
        int radius = randomBetween(level, Config.skirmishMinPlayerDistance(), Config.skirmishMaxPlayerDistance());
        int centerX = Mth.floor(player.getX() + Math.cos(angle) * radius);
        int centerZ = Mth.floor(player.getZ() + Math.sin(angle) * radius);
        BlockPos center = new BlockPos(centerX, player.blockPosition().getY(), centerZ);
        // A rejected center drops this attempt rather than retrying here.
        if (!centerValidator.test(center)) {
            return null;
        }

        // The anchors mirror each other about the center, so they are separation blocks apart.
        // Example: separation 20 at angle 0 gives offset (10, 0), with friendly at +10 X and enemy
        // at -10 X.
        float battleAngle = level.random.nextFloat() * (float) (Math.PI * 2.0D);
        int separation = randomBetween(level, minSideSeparation(), maxSideSeparation());
        // resolveOffset never returns 0, so the two anchors never share an X or a Z.
        int offsetX = resolveOffset((float) Math.cos(battleAngle) * separation * 0.5F);
        int offsetZ = resolveOffset((float) Math.sin(battleAngle) * separation * 0.5F);
        BlockPos friendlyAnchor = center.offset(offsetX, 0, offsetZ);
        BlockPos enemyAnchor = center.offset(-offsetX, 0, -offsetZ);

        // Placement only searches and does not spawn. A side member with no valid spot discards
        // the whole plan, and in that case the enemy side is never built.
        List<SpawnPlacement> friendlyPlacements = findPlacements(level, friendlyAnchor, buildFriendlySide(level));
        if (friendlyPlacements == null) {
            return null;
        }
        List<SpawnPlacement> enemyPlacements = findPlacements(level, enemyAnchor, buildEnemySide(level));
        if (enemyPlacements == null) {
            return null;
        }
        // spawnPlan derives both group ids from this id by appending ":friendly" or ":enemy".
        return new SkirmishPlan(friendlyPlacements, enemyPlacements, UUID.randomUUID().toString());
    }

    /**
     * Placements are not rechecked here. A member is skipped only when its type fails to create.
     */
    final void spawnPlan(ServerLevel level, SkirmishPlan plan) {
        String friendlyGroupId = plan.skirmishId() + ":friendly";
        String enemyGroupId = plan.skirmishId() + ":enemy";

        for (SpawnPlacement placement : plan.friendlyPlacements()) {
            spawnEntity(level, placement, friendlyGroupId);
        }
        for (SpawnPlacement placement : plan.enemyPlacements()) {
            spawnEntity(level, placement, enemyGroupId);
        }
    }

    /**
     * Inclusive at both ends. Example: 8..12 draws nextInt(5), giving 8 to 12. An equal or
     * reversed range returns minInclusive.
     */
    protected final int randomBetween(ServerLevel level, int minInclusive, int maxInclusive) {
        if (maxInclusive <= minInclusive) {
            return minInclusive;
        }
        return minInclusive + level.random.nextInt((maxInclusive - minInclusive) + 1);
    }

    /**
     * occupied holds only this side's members, so the two sides are spaced independently. Members
     * are placed in list order, so earlier definitions get first choice of spot.
     */
    private List<SpawnPlacement> findPlacements(ServerLevel level, BlockPos anchor, List<EntitySpawnDefinition> definitions) {
        List<SpawnPlacement> placements = new ArrayList<>();
        List<Vec3> occupied = new ArrayList<>();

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

    private SpawnPlacement findPlacement(
        ServerLevel level,
        BlockPos anchor,
        EntitySpawnDefinition definition,
        List<Vec3> occupied
    ) {
        // Tries up to 64 random columns in a square of side 2r+1 around the anchor. Example: r = 6
        // gives offsets -6 to 6. Unloaded columns still use up an attempt.
        for (int attempt = 0; attempt < POSITION_ATTEMPTS; attempt++) {
            int offsetX = level.random.nextInt((sideClusterRadius() * 2) + 1) - sideClusterRadius();
            int offsetZ = level.random.nextInt((sideClusterRadius() * 2) + 1) - sideClusterRadius();
            BlockPos base = anchor.offset(offsetX, 0, offsetZ);
            if (!level.isLoaded(base)) {
                continue;
            }

            // Only X and Z of base are kept. The heightmap supplies Y, the block just above the
            // highest motion-blocking block, ignoring leaves.
            BlockPos surface = level.getHeightmapPos(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, base);
            if (isSpawnPositionValid(level, surface, definition.type(), occupied)) {
                return new SpawnPlacement(definition.type(), definition.role(), surface);
            }
        }

        return null;
    }

    private boolean isSpawnPositionValid(
        ServerLevel level,
        BlockPos surface,
        EntityType<? extends Mob> type,
        List<Vec3> occupied
    ) {
        // Both the feet block and the head block must be loaded before their states are read.
        if (!level.isLoaded(surface) || !level.isLoaded(surface.above())) {
            return false;
        }
        if (WardBannerManager.isBlocked(level, surface)) {
            return false;
        }
        if (!canUseBiome(level, surface)) {
            return false;
        }
        if (!level.canSeeSkyFromBelowWater(surface)) {
            return false;
        }
        if (!level.getBlockState(surface.below()).blocksMotion()) {
            return false;
        }
        if (!SpawnSurfaceValidator.hasValidSpawnSupport(level, surface)) {
            return false;
        }
        // Fluid at feet or head height rejects the spot.
        if (!level.getFluidState(surface).isEmpty() || !level.getFluidState(surface.above()).isEmpty()) {
            return false;
        }
        if (!SpawnSurfaceValidator.isSurfaceHeightSafe(level, surface)) {
            return false;
        }

        Vec3 spawnPos = Vec3.atBottomCenterOf(surface);
        for (Vec3 occupiedPos : occupied) {
            // 2.25 is 1.5 squared. Because spots are block centers, adjacent and diagonal
            // neighbours (distances 1 and about 1.41) are rejected, while a spot two blocks away
            // is accepted.
            if (occupiedPos.distanceToSqr(spawnPos) < 2.25D) {
                return false;
            }
        }

        // A throwaway entity of the real type is created only to test its bounding box for
        // collisions at this spot. It is never added to the level.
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
        // Same block-center position as the one tested, but the yaw is rolled again.
        entity.moveTo(pos.getX() + 0.5D, pos.getY(), pos.getZ() + 0.5D, level.random.nextFloat() * 360.0F, 0.0F);
        // Group data, markers and prepareSpawnedEntity all run after finalizeSpawn and before
        // addFreshEntity, so the entity joins the level already tagged. afterSpawn is the only
        // hook that runs once it is in the level.
        entity.finalizeSpawn(level, level.getCurrentDifficultyAt(pos), MobSpawnType.EVENT, null);
        applyGroupData(entity, groupId, placement.role());
        markEventEntity(level, entity);
        markSpawnedCompanions(entity);
        prepareSpawnedEntity(level, entity, placement, groupId);
        level.addFreshEntity(entity);
        afterSpawn(level, entity, placement);
    }

    /**
     * Records the game tick of spawning alongside the event flag in persistent data.
     */
    private void markEventEntity(ServerLevel level, Mob entity) {
        entity.getPersistentData().putBoolean(TAG_EVENT_ENTITY, true);
        entity.getPersistentData().putLong(TAG_EVENT_SPAWN_TIME, level.getGameTime());
    }

    /**
     * Metadatos coordinados del grupo. Se escriben también en NBT persistente.
     */
    private void applyGroupData(Mob entity, String groupId, String groupRole) {
        entity.getPersistentData().putString(TAG_GROUP_ID, groupId);
        entity.getPersistentData().putString(TAG_GROUP_TYPE, groupType());
        entity.getPersistentData().putString(TAG_GROUP_ROLE, groupRole);

        // Only these six types also get the group data set on the entity itself. Any other type
        // carries it only in persistent NBT.
        if (entity instanceof AbstractKnightEntity knight) {
            knight.setGroupData(groupId, groupType(), groupRole);
        } else if (entity instanceof HumanPillagerEntity humanPillager) {
            humanPillager.setGroupData(groupId, groupType(), groupRole);
        } else if (entity instanceof HumanVindicatorEntity humanVindicator) {
            humanVindicator.setGroupData(groupId, groupType(), groupRole);
        } else if (entity instanceof HumanEvokerEntity humanEvoker) {
            humanEvoker.setGroupData(groupId, groupType(), groupRole);
        } else if (entity instanceof MaleVillagerEntity maleVillager) {
            maleVillager.setGroupData(groupId, groupType(), groupRole);
        } else if (entity instanceof FemaleVillagerEntity femaleVillager) {
            femaleVillager.setGroupData(groupId, groupType(), groupRole);
        }
    }

    /**
     * Marca como ya generados los compañeros de las entidades que pueden tenerlos.
     */
    private void markSpawnedCompanions(Mob entity) {
        if (entity instanceof AbstractKnightEntity knight) {
            knight.setSpawnedCompanions(true);
        } else if (entity instanceof HumanPillagerEntity humanPillager) {
            humanPillager.setSpawnedCompanions(true);
        } else if (entity instanceof HumanVindicatorEntity humanVindicator) {
            humanVindicator.setSpawnedCompanions(true);
        } else if (entity instanceof HumanEvokerEntity humanEvoker) {
            humanEvoker.setSpawnedCompanions(true);
        }
    }

    /**
     * Rounds to the nearest int but never returns 0. Examples: 2.6 gives 3, 0.3 gives 1, and -0.3
     * gives -1. -0.0F counts as non-negative and gives 1.
     */
    private int resolveOffset(float value) {
        int rounded = Math.round(value);
        if (rounded != 0) {
            return rounded;
        }
        return value >= 0.0F ? 1 : -1;
    }

    protected record EntitySpawnDefinition(EntityType<? extends Mob> type, String role) {
    }

    protected record SpawnPlacement(EntityType<? extends Mob> type, String role, BlockPos pos) {
    }

    record SkirmishPlan(List<SpawnPlacement> friendlyPlacements, List<SpawnPlacement> enemyPlacements, String skirmishId) {
    }

    /**
     * Builds tags under the villagerpatrols namespace, for example
     * villagerpatrols:no_orc_skirmishes.
     */
    private static TagKey<Biome> biomeTag(String path) {
        return TagKey.create(
            Registries.BIOME,
            ResourceLocation.fromNamespaceAndPath("villagerpatrols", path)
        );
    }
}
