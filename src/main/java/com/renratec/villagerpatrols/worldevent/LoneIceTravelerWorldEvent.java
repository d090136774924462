/*
 * Spawns one traveler villager in places that pass the inherited ice-traveler biome check,
 * sometimes together with a vanilla wolf. buildDefinitions resolves the villager type through
 * SlimPatchCompat and adds a wolf definition on a 60 percent roll. Each definition carries a role:
 * the villager gets GROUP_ROLE and the wolf gets WOLF_ROLE. prepareSpawnedEntity and afterSpawn
 * check that role, so the ice skin, the butcher profession and the weapon attempt reach only the
 * villager.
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

public final class LoneIceTravelerWorldEvent extends AbstractWorldEvent {
    public static final String GROUP_TYPE = "lone_ice_traveler_world_event";
    public static final String GROUP_ROLE = "traveler";
    public static final String WOLF_ROLE = "wolf_companion";

    private static final int SELECTION_WEIGHT = 15;
    private static final int MIN_PLAYER_DISTANCE = 24;
    private static final int MAX_PLAYER_DISTANCE = 56;
    private static final int MIN_COUNT = 1;
    private static final int MAX_COUNT = 1;
    private static final int CLUSTER_RADIUS = 1;
    private static final int PROXIMITY_RADIUS = 160;
    private static final int VILLAGE_RADIUS_SECTIONS = 4;
    /**
     * nextFloat returns a value in [0,1), so a roll below 0.60 adds a wolf about 60 percent of the
     * time. For example, 0.42 yields villager and wolf, while 0.73 yields the villager alone.
     */
    private static final float WOLF_CHANCE = 0.60F;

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
        return canUseLoneIceTravelerWorldEventBiome(level, pos);
    }

    @Override
    protected List<EntitySpawnDefinition> buildDefinitions(ServerLevel level) {
        EntityType<? extends Mob> type = SlimPatchCompat.resolveRandomVillagerType(level);
        if (level.random.nextFloat() < WOLF_CHANCE) {
            return List.of(
                new EntitySpawnDefinition(type, GROUP_ROLE),
                new EntitySpawnDefinition(EntityType.WOLF, WOLF_ROLE)
            );
        }
        return List.of(new EntitySpawnDefinition(type, GROUP_ROLE));
    }

    @Override
    protected void prepareSpawnedEntity(ServerLevel level, Mob entity, SpawnPlacement placement, String groupId) {
        // The role check keeps the wolf from getting the villager skin and the butcher profession.
        if (GROUP_ROLE.equals(placement.role())) {
            EventVillagerSkins.applyIceTravelerSkin(entity);
            EventVillagerProfessions.apply(level, entity, VillagerProfession.BUTCHER);
        }
    }

    @Override
    protected void afterSpawn(ServerLevel level, Mob entity, SpawnPlacement placement) {
        // Both role and class must match. The wolf fails on role, and a resolved type outside the
        // two villager classes fails on class.
        if (GROUP_ROLE.equals(placement.role()) && (entity instanceof MaleVillagerEntity || entity instanceof FemaleVillagerEntity)) {
            NaturalTravelerEquipment.tryEquipLoneTravelerWeapon(entity);
        }
    }
}
