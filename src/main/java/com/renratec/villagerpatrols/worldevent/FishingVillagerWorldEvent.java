/*
 * Spawns a lone fisher villager at a spot that has enough water around it.
 * isExtraSpawnPositionValid accepts a position only when findNearbyWater returns a block. At
 * spawn, prepareSpawnedEntity stores the placement position in the mob's persistent data as an
 * anchor, then applies the rod setup, the fishing skin and the fisherman profession.
 * FishingVillagerWorldEventController reuses the public static helpers: on each call it re-applies
 * applyFishingVillagerCompatibility and runs findNearbyWater from the stored anchor. The anchor
 * tags and the group type and role constants are public so that code can match them.
 */
package com.renratec.villagerpatrols.worldevent;

import com.renratec.villagerpatrols.ModEntities;
import com.renratec.villagerpatrols.compat.SlimPatchCompat;
import com.renratec.villagerpatrols.entity.EventVillagerSkins;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.npc.VillagerProfession;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

public final class FishingVillagerWorldEvent extends AbstractWorldEvent {
    public static final String TAG_FISHING_ANCHOR_X = "villagerpatrols_fishing_anchor_x";
    public static final String TAG_FISHING_ANCHOR_Y = "villagerpatrols_fishing_anchor_y";
    public static final String TAG_FISHING_ANCHOR_Z = "villagerpatrols_fishing_anchor_z";
    public static final String GROUP_TYPE = "fishing_villager_world_event";
    public static final String GROUP_ROLE = "fisher";

    /**
     * Tuning values handed to the inherited event logic through the overrides below. MIN_COUNT and
     * MAX_COUNT are both 1, so the count range holds a single value.
     */
    private static final int SELECTION_WEIGHT = 6;
    private static final int MIN_PLAYER_DISTANCE = 24;
    private static final int MAX_PLAYER_DISTANCE = 56;
    private static final int MIN_COUNT = 1;
    private static final int MAX_COUNT = 1;
    private static final int CLUSTER_RADIUS = 2;
    private static final int PROXIMITY_RADIUS = 160;
    private static final int VILLAGE_RADIUS_SECTIONS = 1;
    /**
     * These set the box that findNearbyWater scans: 15 by 15 columns over 5 layers, minus the
     * origin, which is 1124 blocks. MIN_NEARBY_WATER_BLOCKS is how many of them must be water, and
     * MAX_WATER_EDGE_DISTANCE caps the horizontal reach of the block it returns.
     */
    private static final int WATER_SEARCH_RADIUS = 7;
    private static final int WATER_VERTICAL_RANGE = 2;
    private static final int MIN_NEARBY_WATER_BLOCKS = 8;
    private static final int MAX_WATER_EDGE_DISTANCE = 3;

    @Override
    String groupType() {
        return GROUP_TYPE;
    }

    @Override
    int selectionWeight() {
        return SELECTION_WEIGHT;
    }

    @Override
    int minPlayerDistance() {
        return MIN_PLAYER_DISTANCE;
    }

    @Override
    int maxPlayerDistance() {
        return MAX_PLAYER_DISTANCE;
    }

    @Override
    int minCount() {
        return MIN_COUNT;
    }

    @Override
    int maxCount() {
        return MAX_COUNT;
    }

    @Override
    int clusterRadius() {
        return CLUSTER_RADIUS;
    }

    @Override
    int proximityRadius() {
        return PROXIMITY_RADIUS;
    }

    @Override
    int villageAvoidanceRadiusSections() {
        return VILLAGE_RADIUS_SECTIONS;
    }

    @Override
    protected EntityType<? extends Mob> entityType() {
        return ModEntities.MALE_VILLAGER.get();
    }

    @Override
    protected String groupRole() {
        return GROUP_ROLE;
    }

    @Override
    protected boolean canUseBiome(ServerLevel level, BlockPos pos) {
        return true;
    }

    @Override
    protected boolean isExtraSpawnPositionValid(ServerLevel level, BlockPos surface) {
        return findNearbyWater(level, surface) != null;
    }

    @Override
    protected List<EntitySpawnDefinition> buildDefinitions(ServerLevel level) {
        // The type is resolved through SlimPatchCompat on every build, not taken from
        // entityType().
        EntityType<? extends Mob> type = SlimPatchCompat.resolveRandomVillagerType(level);
        return List.of(new EntitySpawnDefinition(type, GROUP_ROLE));
    }

    @Override
    protected void prepareSpawnedEntity(ServerLevel level, Mob entity, SpawnPlacement placement, String groupId) {
        // The position is saved as three separate int tags. The controller rebuilds the anchor
        // from them and discards the mob if any of the three is absent.
        BlockPos anchor = placement.pos();
        entity.getPersistentData().putInt(TAG_FISHING_ANCHOR_X, anchor.getX());
        entity.getPersistentData().putInt(TAG_FISHING_ANCHOR_Y, anchor.getY());
        entity.getPersistentData().putInt(TAG_FISHING_ANCHOR_Z, anchor.getZ());
        applyFishingVillagerCompatibility(entity);
        EventVillagerSkins.applyFishingVillagerSkin(entity);
        EventVillagerProfessions.apply(level, entity, VillagerProfession.FISHERMAN);
    }

    public static void applyFishingVillagerCompatibility(Mob mob) {
        // Puts a fresh rod in the main hand and clears the off hand, with zero drop chance on
        // both. Every call writes the same values, so the controller can call it repeatedly.
        ItemStack fishingRod = new ItemStack(Items.FISHING_ROD);
        mob.setItemSlot(EquipmentSlot.MAINHAND, fishingRod.copy());
        mob.setItemSlot(EquipmentSlot.OFFHAND, ItemStack.EMPTY);
        mob.setDropChance(EquipmentSlot.MAINHAND, 0.0F);
        mob.setDropChance(EquipmentSlot.OFFHAND, 0.0F);
        mob.getPersistentData().putString("SlimPatchCombatMode", "PASSIVE");
        mob.getPersistentData().putBoolean("slimpatch_skip_natural_family_spawn", true);
        // A copy of the rod is serialised with the mob's registry access and stored under
        // PersistentMainHand.
        CompoundTag persistentMainHand = (CompoundTag) fishingRod.copy().save(mob.registryAccess());
        mob.getPersistentData().put("PersistentMainHand", persistentMainHand);
    }

    public static BlockPos findNearbyWater(ServerLevel level, BlockPos origin) {
        // bestScore holds the smallest squared distance seen so far. Starting at Double.MAX_VALUE
        // lets the first eligible block win.
        BlockPos bestPos = null;
        double bestScore = Double.MAX_VALUE;
        int nearbyWaterBlocks = 0;

        for (int dy = -WATER_VERTICAL_RANGE; dy <= WATER_VERTICAL_RANGE; dy++) {
            for (int dx = -WATER_SEARCH_RADIUS; dx <= WATER_SEARCH_RADIUS; dx++) {
                for (int dz = -WATER_SEARCH_RADIUS; dz <= WATER_SEARCH_RADIUS; dz++) {
                    if (dx == 0 && dy == 0 && dz == 0) {
                        continue;
                    }

                    BlockPos candidate = origin.offset(dx, dy, dz);
                    // Unloaded blocks are skipped and not counted, so near unloaded chunks the
                    // total can fall under the minimum.
                    if (!level.isLoaded(candidate) || Math.abs(candidate.getY() - origin.getY()) > WATER_VERTICAL_RANGE) {
                        continue;
                    }
                    if (!level.getFluidState(candidate).is(FluidTags.WATER)) {
                        continue;
                    }

                    // Every loaded water block in the box counts toward the minimum, including
                    // those too far out to be returned.
                    nearbyWaterBlocks++;
                    int horizontalDistance = Math.max(
                        Math.abs(candidate.getX() - origin.getX()),
                        Math.abs(candidate.getZ() - origin.getZ())
                    );
                    // The horizontal limit uses the larger of the x and z offsets. For origin
                    // (0,64,0), water at (3,63,1) gives max(3,1)=3 and stays eligible, while
                    // (4,64,0) gives 4 and is only counted.
                    if (horizontalDistance > MAX_WATER_EDGE_DISTANCE) {
                        continue;
                    }

                    double distance = candidate.distSqr(origin);
                    // An eligible block also needs air directly above it. (3,63,1) scores
                    // 9+1+1=11. The strict comparison keeps the first of equal scores, and layers
                    // are scanned from the lowest dy up.
                    if (level.getBlockState(candidate.above()).isAir() && distance < bestScore) {
                        bestScore = distance;
                        bestPos = candidate;
                    }
                }
            }
        }

        // Too little water rejects the spot even when an edge block was found. With enough water,
        // the result is still null if no counted block lies within 3 horizontally with air above.
        if (nearbyWaterBlocks < MIN_NEARBY_WATER_BLOCKS) {
            return null;
        }

        return bestPos;
    }

}
