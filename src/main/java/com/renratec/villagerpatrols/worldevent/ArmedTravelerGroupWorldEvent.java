/*
 * Spawns a group of one to four villagers in any biome outside the excluded-events tag. Each
 * member's type is picked separately through SlimPatchCompat; the first member is the leader and
 * the rest are companions. prepareSpawnedEntity gives each member a random loadout, 30 max health
 * at full health, a weighted armor roll with zero drop chances, the armed-traveler skin, and a 50%
 * chance at one of three professions.
 */
package com.renratec.villagerpatrols.worldevent;

import com.renratec.villagerpatrols.ModEntities;
import com.renratec.villagerpatrols.compat.SlimPatchCompat;
import com.renratec.villagerpatrols.entity.ArmedTravelerEquipment;
import com.renratec.villagerpatrols.entity.EventVillagerSkins;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.npc.VillagerProfession;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

public final class ArmedTravelerGroupWorldEvent extends AbstractWorldEvent {
    public static final String GROUP_TYPE = "armed_traveler_group_world_event";

    private static final double ADVENTURER_MAX_HEALTH = 30.0D;
    private static final float PROFESSION_CHANCE = 0.50F;

    private static final int SELECTION_WEIGHT = 15;
    /**
     * Returned through minPlayerDistance and maxPlayerDistance. createPlan takes its ring radius
     * from the effective methods, which this class does not override.
     */
    private static final int MIN_PLAYER_DISTANCE = 24;
    private static final int MAX_PLAYER_DISTANCE = 56;
    private static final int MIN_COUNT = 1;
    private static final int MAX_COUNT = 4;
    private static final int CLUSTER_RADIUS = 3;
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

    /**
     * The base buildDefinitions is the shown caller of entityType and groupRole, and this class
     * overrides it.
     */
    @Override
    protected EntityType<? extends Mob> entityType() {
        return ModEntities.MALE_VILLAGER.get();
    }

    @Override
    protected String groupRole() {
        return "traveler_leader";
    }

    @Override
    protected boolean canUseBiome(ServerLevel level, BlockPos pos) {
        return canUseCommonWorldEventBiome(level, pos);
    }

    @Override
    protected List<EntitySpawnDefinition> buildDefinitions(ServerLevel level) {
        // Example: a count of 3 gives leader, companion, companion. The type is resolved per
        // member, so one group can mix villager types.
        int totalMembers = randomBetween(level, MIN_COUNT, MAX_COUNT);
        List<EntitySpawnDefinition> definitions = new ArrayList<>();

        for (int index = 0; index < totalMembers; index++) {
            EntityType<? extends Mob> type = SlimPatchCompat.resolveRandomVillagerType(level);
            String role = index == 0 ? "traveler_leader" : "traveler_companion";
            definitions.add(new EntitySpawnDefinition(type, role));
        }

        return definitions;
    }

    @Override
    protected void prepareSpawnedEntity(ServerLevel level, Mob entity, SpawnPlacement placement, String groupId) {
        ArmedTravelerEquipment.equipRandomLoadout(entity);
        applyCombatStats(entity);
        applyArmorRoll(entity);
        EventVillagerSkins.applyArmedTravelerSkin(entity);

        EventVillagerProfessions.applyRandom(
                level,
                entity,
                PROFESSION_CHANCE,
                VillagerProfession.LEATHERWORKER,
                VillagerProfession.FLETCHER,
                VillagerProfession.ARMORER
        );
    }

    /**
     * The null check skips mobs without a max-health attribute. setHealth comes after the base
     * change, so the mob starts at the new 30 rather than its old maximum.
     */
    private static void applyCombatStats(Mob entity) {
        if (entity.getAttribute(Attributes.MAX_HEALTH) != null) {
            entity.getAttribute(Attributes.MAX_HEALTH).setBaseValue(ADVENTURER_MAX_HEALTH);
            entity.setHealth(entity.getMaxHealth());
        }
    }

    /**
     * The head slot is always emptied first. The thresholds are cumulative: 50% no armor, 25% iron
     * chestplate, 15% full iron, 7% diamond chestplate, 3% full diamond. Example: a roll of 0.93
     * passes 0.90 but not 0.97, so it gives a diamond chestplate only.
     */
    private static void applyArmorRoll(Mob entity) {
        entity.setItemSlot(EquipmentSlot.HEAD, ItemStack.EMPTY);
        entity.setDropChance(EquipmentSlot.HEAD, 0.0F);

        float roll = entity.getRandom().nextFloat();
        if (roll < 0.50F) {
            clearArmor(entity);
            return;
        }

        if (roll < 0.75F) {
            equipChestOnly(entity, Items.IRON_CHESTPLATE);
            return;
        }

        if (roll < 0.90F) {
            equipFullArmor(entity, Items.IRON_CHESTPLATE, Items.IRON_LEGGINGS, Items.IRON_BOOTS);
            return;
        }

        if (roll < 0.97F) {
            equipChestOnly(entity, Items.DIAMOND_CHESTPLATE);
            return;
        }

        equipFullArmor(entity, Items.DIAMOND_CHESTPLATE, Items.DIAMOND_LEGGINGS, Items.DIAMOND_BOOTS);
    }

    /**
     * Each armor helper sets all three armor slots and zero drop chances, so no item from an
     * earlier loadout survives in those slots.
     */
    private static void clearArmor(Mob entity) {
        entity.setItemSlot(EquipmentSlot.CHEST, ItemStack.EMPTY);
        entity.setItemSlot(EquipmentSlot.LEGS, ItemStack.EMPTY);
        entity.setItemSlot(EquipmentSlot.FEET, ItemStack.EMPTY);
        entity.setDropChance(EquipmentSlot.CHEST, 0.0F);
        entity.setDropChance(EquipmentSlot.LEGS, 0.0F);
        entity.setDropChance(EquipmentSlot.FEET, 0.0F);
    }

    private static void equipChestOnly(Mob entity, Item chestplate) {
        entity.setItemSlot(EquipmentSlot.CHEST, new ItemStack(chestplate));
        entity.setItemSlot(EquipmentSlot.LEGS, ItemStack.EMPTY);
        entity.setItemSlot(EquipmentSlot.FEET, ItemStack.EMPTY);
        entity.setDropChance(EquipmentSlot.CHEST, 0.0F);
        entity.setDropChance(EquipmentSlot.LEGS, 0.0F);
        entity.setDropChance(EquipmentSlot.FEET, 0.0F);
    }

    private static void equipFullArmor(Mob entity, Item chestplate, Item leggings, Item boots) {
        entity.setItemSlot(EquipmentSlot.CHEST, new ItemStack(chestplate));
        entity.setItemSlot(EquipmentSlot.LEGS, new ItemStack(leggings));
        entity.setItemSlot(EquipmentSlot.FEET, new ItemStack(boots));
        entity.setDropChance(EquipmentSlot.CHEST, 0.0F);
        entity.setDropChance(EquipmentSlot.LEGS, 0.0F);
        entity.setDropChance(EquipmentSlot.FEET, 0.0F);
    }
}
