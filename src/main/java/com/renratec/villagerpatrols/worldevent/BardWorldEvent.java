/*
 * Configures a world event on top of AbstractWorldEvent that spawns a single villager 24 to 56
 * blocks from a player, limited to biomes in the bard_world_events tag. It uses a
 * village-avoidance radius of zero sections. After spawning, prepareSpawnedEntity records the
 * placement block as an anchor, randomly flags the bard as walking, applies the lute setup and
 * sets a bard skin. The public static helpers let other code reapply the lute and check whether a
 * mob should be holding it.
 */
package com.renratec.villagerpatrols.worldevent;

import com.renratec.villagerpatrols.ModItems;
import com.renratec.villagerpatrols.compat.SlimPatchCompat;
import com.renratec.villagerpatrols.entity.EventVillagerSkins;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.biome.Biome;

public final class BardWorldEvent extends AbstractWorldEvent {
    private static final TagKey<Biome> BARD_WORLD_EVENTS = TagKey.create(
            Registries.BIOME,
            ResourceLocation.fromNamespaceAndPath("villagerpatrols", "bard_world_events")
    );
    public static final String GROUP_TYPE = "bard_world_event";
    public static final String GROUP_ROLE = "bard";
    public static final String TAG_BARD_ANCHOR_X = "villagerpatrols_bard_anchor_x";
    public static final String TAG_BARD_ANCHOR_Y = "villagerpatrols_bard_anchor_y";
    public static final String TAG_BARD_ANCHOR_Z = "villagerpatrols_bard_anchor_z";
    public static final String TAG_BARD_WALKING = "villagerpatrols_bard_walking";

    /**
     * Weight 4 in event selection; count bounds of 1 and 1 fix each spawn at exactly one entity.
     */
    private static final int SELECTION_WEIGHT = 4;
    private static final int MIN_PLAYER_DISTANCE = 24;
    private static final int MAX_PLAYER_DISTANCE = 56;
    private static final int MIN_COUNT = 1;
    private static final int MAX_COUNT = 1;
    private static final int CLUSTER_RADIUS = 1;
    private static final int PROXIMITY_RADIUS = 160;
    private static final int VILLAGE_RADIUS_SECTIONS = 0;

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
        return SlimPatchCompat.resolveMaleVillagerType();
    }

    @Override
    protected String groupRole() {
        return GROUP_ROLE;
    }

    @Override
    protected boolean canUseBiome(ServerLevel serverLevel, BlockPos pos) {
        return serverLevel.getBiome(pos).is(BARD_WORLD_EVENTS);
    }

    @Override
    protected List<EntitySpawnDefinition> buildDefinitions(ServerLevel serverLevel) {
        // The single definition resolves a villager type from the level on each call, paired with
        // the bard role.
        return List.of(new EntitySpawnDefinition(SlimPatchCompat.resolveRandomVillagerType(serverLevel), GROUP_ROLE));
    }

    @Override
    protected void prepareSpawnedEntity(net.minecraft.server.level.ServerLevel serverLevel, Mob entity, SpawnPlacement placement, String groupId) {
        // The anchor is stored as three ints in persistent data so the position is saved with the
        // entity.
        BlockPos anchor = placement.pos();
        entity.getPersistentData().putInt(TAG_BARD_ANCHOR_X, anchor.getX());
        entity.getPersistentData().putInt(TAG_BARD_ANCHOR_Y, anchor.getY());
        entity.getPersistentData().putInt(TAG_BARD_ANCHOR_Z, anchor.getZ());
        // Each bard has an even chance of being flagged as walking.
        entity.getPersistentData().putBoolean(TAG_BARD_WALKING, serverLevel.random.nextBoolean());
        applyBardCompatibility(entity);
        EventVillagerSkins.applyBardSkin(entity);
    }

    /**
     * Puts a copy of the lute in the main hand and clears the off hand, with zero drop chances so
     * neither slot drops on death. It sets passive combat mode and skips natural family spawning.
     * The lute is also serialized under PersistentMainHand and passed to SlimPatchCompat, so the
     * compatibility layer can restore it.
     */
    public static void applyBardCompatibility(Mob entity) {
        ItemStack lute = new ItemStack(ModItems.LUTE.get());
        entity.setItemSlot(EquipmentSlot.MAINHAND, lute.copy());
        entity.setItemSlot(EquipmentSlot.OFFHAND, ItemStack.EMPTY);
        entity.setDropChance(EquipmentSlot.MAINHAND, 0.0F);
        entity.setDropChance(EquipmentSlot.OFFHAND, 0.0F);
        entity.getPersistentData().putString("SlimPatchCombatMode", "PASSIVE");
        entity.getPersistentData().putBoolean("slimpatch_skip_natural_family_spawn", true);
        CompoundTag persistentMainHand = (CompoundTag) lute.copy().save(entity.registryAccess());
        entity.getPersistentData().put("PersistentMainHand", persistentMainHand);
        SlimPatchCompat.trySetPersistentMainHand(entity, lute);
    }

    /**
     * Because && binds tighter than ||, this is true for bard-role members of the bard event, and
     * for camping-event mobs carrying the camping-bard flag.
     */
    public static boolean shouldMaintainBardLute(Mob mob) {
        return GROUP_TYPE.equals(mob.getPersistentData().getString("villagerpatrols_group_type"))
                && GROUP_ROLE.equals(mob.getPersistentData().getString("villagerpatrols_group_role"))
                || "camping_villagers_world_event".equals(mob.getPersistentData().getString("villagerpatrols_group_type"))
                && mob.getPersistentData().getBoolean("villagerpatrols_camping_bard");
    }

    /**
     * Matches the state applyBardCompatibility sets up: a lute in the main hand and an empty off
     * hand.
     */
    public static boolean hasStableBardLute(Mob mob) {
        return mob.getMainHandItem().is(ModItems.LUTE.get()) && mob.getOffhandItem().isEmpty();
    }
}
