/*
 * Spawns a fixed party of three: one ravager carrying a human rider, plus two human swordsmen on
 * foot. The constant overrides feed tuning to AbstractWorldEvent, and its selection weight of 2 is
 * lower than the 8 and 12 used by the mounted knight and villager events. buildDefinitions lists
 * the three members. afterSpawn runs for each spawned mob and creates a rider only for the
 * ravager, copying the ravager's group id onto it and always giving it the leader role.
 */
package com.renratec.villagerpatrols.worldevent;

import com.renratec.villagerpatrols.ModEntities;
import com.renratec.villagerpatrols.entity.HumanRavagerRiderEntity;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.monster.Ravager;

public final class MountedRavagerIllagerWorldEvent extends AbstractWorldEvent {
    private static final String TAG_EVENT_ENTITY = "villagerpatrols_event_entity";
    private static final String TAG_EVENT_SPAWN_TIME = "villagerpatrols_event_spawn_time";
    private static final String TAG_GROUP_ID = "villagerpatrols_group_id";
    private static final String TAG_GROUP_TYPE = "villagerpatrols_group_type";
    private static final String TAG_GROUP_ROLE = "villagerpatrols_group_role";

    public static final String GROUP_TYPE = "mounted_ravager_illager_world_event";
    private static final String LEADER_ROLE = "leader";
    private static final String COMPANION_ROLE = "companion";
    private static final String RAVAGER_ROLE = "ravager";
    private static final int SELECTION_WEIGHT = 2;
    private static final int MIN_PLAYER_DISTANCE = 28;
    private static final int MAX_PLAYER_DISTANCE = 60;
    private static final int CLUSTER_RADIUS = 7;
    private static final int PROXIMITY_RADIUS = 176;
    private static final int VILLAGE_RADIUS_SECTIONS = 2;

    @Override
    String groupType() { return GROUP_TYPE; }

    @Override
    int selectionWeight() { return SELECTION_WEIGHT; }

    @Override
    int minPlayerDistance() { return MIN_PLAYER_DISTANCE; }

    @Override
    int maxPlayerDistance() { return MAX_PLAYER_DISTANCE; }

    /**
     * Minimum and maximum are both 3, matching the three fixed definitions in buildDefinitions.
     */
    @Override
    int minCount() { return 3; }

    @Override
    int maxCount() { return 3; }

    @Override
    int clusterRadius() { return CLUSTER_RADIUS; }

    @Override
    int proximityRadius() { return PROXIMITY_RADIUS; }

    @Override
    int villageAvoidanceRadiusSections() { return VILLAGE_RADIUS_SECTIONS; }

    @Override
    protected boolean canUseBiome(ServerLevel level, BlockPos pos) {
        return canUseCommonWorldEventBiome(level, pos);
    }

    @Override
    protected EntityType<? extends Mob> entityType() {
        return EntityType.RAVAGER;
    }

    @Override
    protected String groupRole() {
        return RAVAGER_ROLE;
    }

    @Override
    protected List<EntitySpawnDefinition> buildDefinitions(ServerLevel level) {
        // Size and order are fixed, with no randomness: the ravager comes first, then two
        // swordsmen with the companion role.
        return List.of(
                new EntitySpawnDefinition(EntityType.RAVAGER, RAVAGER_ROLE),
                new EntitySpawnDefinition(ModEntities.HUMAN_SWORDSMAN.get(), COMPANION_ROLE),
                new EntitySpawnDefinition(ModEntities.HUMAN_SWORDSMAN.get(), COMPANION_ROLE)
        );
    }

    @Override
    protected void afterSpawn(ServerLevel level, Mob entity, SpawnPlacement placement) {
        // The swordsmen fail this check, so only the ravager receives a rider.
        if (!(entity instanceof Ravager ravager)) {
            return;
        }

        // If the factory returns null, the ravager stays unmounted and untouched.
        HumanRavagerRiderEntity rider = ModEntities.HUMAN_RAVAGER_RIDER.get().create(level);
        if (rider == null) {
            return;
        }

        // The group id is copied from the ravager so that rider and ravager carry the same group
        // tag.
        String groupId = ravager.getPersistentData().getString(TAG_GROUP_ID);

        // The steps follow the other mounted events: place the rider at the mount, finalize it
        // with the local difficulty, tag it, add it to the level, then mount.
        rider.moveTo(ravager.getX(), ravager.getY(), ravager.getZ(), ravager.getYRot(), ravager.getXRot());
        rider.finalizeSpawn(level, level.getCurrentDifficultyAt(ravager.blockPosition()), MobSpawnType.EVENT, null);
        rider.getPersistentData().putBoolean(TAG_EVENT_ENTITY, true);
        rider.getPersistentData().putLong(TAG_EVENT_SPAWN_TIME, level.getGameTime());
        rider.getPersistentData().putString(TAG_GROUP_ID, groupId);
        rider.getPersistentData().putString(TAG_GROUP_TYPE, GROUP_TYPE);
        // The rider is always the leader, whatever role the ravager itself was given.
        rider.getPersistentData().putString(TAG_GROUP_ROLE, LEADER_ROLE);
        rider.setGroupData(groupId, GROUP_TYPE, LEADER_ROLE);
        rider.setSpawnedCompanions(true);
        rider.setupExternalMount(ravager);
        level.addFreshEntity(rider);
        // The true flag forces the mount past the vanilla ride checks, and it runs only after the
        // rider is in the level.
        rider.startRiding(ravager, true);
    }
}
