/*
 * Spawns one traveler villager in places that pass the inherited desert-traveler biome check.
 * buildDefinitions resolves the villager type through SlimPatchCompat on every build.
 * prepareSpawnedEntity applies the desert skin and the cleric profession. afterSpawn then tries to
 * equip a lone-traveler weapon, but only when the spawned mob is one of this mod's male or female
 * villager classes.
 */
package com.renratec.villagerpatrols.worldevent;

import com.renratec.villagerpatrols.ModEntities;
import com.renratec.villagerpatrols.compat.SlimPatchCompat;
import com.renratec.villagerpatrols.entity.EventVillagerSkins;
import com.renratec.villagerpatrols.entity.FemaleVillagerEntity;
import com.renratec.villagerpatrols.entity.MaleVillagerEntity;
import com.renratec.villagerpatrols.entity.NaturalTravelerEquipment;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.npc.VillagerProfession;

public final class LoneDesertTravelerWorldEvent extends AbstractWorldEvent {
    private static final String GROUP_TYPE = "lone_desert_traveler_world_event";
    private static final String GROUP_ROLE = "traveler";

    /**
     * A weight of 15 ties with the ice traveler for the highest among these events.
     */
    private static final int SELECTION_WEIGHT = 15;
    private static final int MIN_PLAYER_DISTANCE = 24;
    private static final int MAX_PLAYER_DISTANCE = 56;
    private static final int MIN_COUNT = 1;
    private static final int MAX_COUNT = 1;
    private static final int CLUSTER_RADIUS = 1;
    private static final int PROXIMITY_RADIUS = 160;
    /**
     * A village radius of 4 sections is the largest here, shared with the ice traveler.
     */
    private static final int VILLAGE_RADIUS_SECTIONS = 4;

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
        return canUseLoneDesertTravelerWorldEventBiome(level, pos);
    }

    @Override
    protected List<EntitySpawnDefinition> buildDefinitions(ServerLevel level) {
        // The type comes from SlimPatchCompat at build time, not from entityType().
        EntityType<? extends Mob> type = SlimPatchCompat.resolveRandomVillagerType(level);
        return List.of(new EntitySpawnDefinition(type, GROUP_ROLE));
    }

    @Override
    protected void prepareSpawnedEntity(ServerLevel level, Mob entity, SpawnPlacement placement, String groupId) {
        // Skin and cleric profession are applied whatever type was resolved.
        EventVillagerSkins.applyDesertTravelerSkin(entity);
        EventVillagerProfessions.apply(level, entity, VillagerProfession.CLERIC);
    }

    @Override
    protected void afterSpawn(ServerLevel level, Mob entity, SpawnPlacement placement) {
        // The class check limits the weapon attempt to MaleVillagerEntity and
        // FemaleVillagerEntity, since the resolved type may be neither.
        if (entity instanceof MaleVillagerEntity || entity instanceof FemaleVillagerEntity) {
            NaturalTravelerEquipment.tryEquipLoneTravelerWeapon(entity);
        }
    }
}
