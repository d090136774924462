/*
 * Spawns one or two horses, each ridden by a villager whose entity type is picked at random
 * through SlimPatchCompat. Tuning comes from constant overrides read by AbstractWorldEvent; the
 * village avoidance radius is 0 here, where the knight and ravager events use 2. buildDefinitions
 * picks the horse count and the leader. afterSpawn runs for each spawned mob and creates, tags and
 * mounts a rider. Horse and rider point at each other through the two public UUID keys, and the
 * rider copies the horse's group id.
 */
package com.renratec.villagerpatrols.worldevent;

import com.renratec.villagerpatrols.compat.SlimPatchCompat;
import com.renratec.villagerpatrols.entity.FemaleVillagerEntity;
import com.renratec.villagerpatrols.entity.MaleVillagerEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.animal.horse.Horse;

public final class MountedVillagerWorldEvent extends AbstractWorldEvent {
    private static final String TAG_EVENT_ENTITY = "villagerpatrols_event_entity";
    private static final String TAG_EVENT_SPAWN_TIME = "villagerpatrols_event_spawn_time";
    private static final String TAG_GROUP_ID = "villagerpatrols_group_id";
    private static final String TAG_GROUP_TYPE = "villagerpatrols_group_type";
    private static final String TAG_GROUP_ROLE = "villagerpatrols_group_role";
    /**
     * These keys are public so other code can follow the pairing: the rider stores the horse UUID
     * under this key, and the horse stores the rider UUID under the next one.
     */
    public static final String TAG_MOUNTED_HORSE_UUID = "villagerpatrols_mounted_horse_uuid";
    public static final String TAG_MOUNTED_RIDER_UUID = "villagerpatrols_mounted_rider_uuid";

    public static final String GROUP_TYPE = "mounted_villager_world_event";
    public static final String RIDER_LEADER_ROLE = "mounted_villager_leader";
    public static final String RIDER_COMPANION_ROLE = "mounted_villager_companion";
    public static final String HORSE_LEADER_ROLE = "mounted_villager_horse_leader";
    public static final String HORSE_COMPANION_ROLE = "mounted_villager_horse_companion";

    private static final String DEFAULT_GROUP_ROLE = HORSE_LEADER_ROLE;
    private static final int SELECTION_WEIGHT = 12;
    private static final int MIN_PLAYER_DISTANCE = 24;
    private static final int MAX_PLAYER_DISTANCE = 56;
    private static final int MIN_COUNT = 1;
    private static final int MAX_COUNT = 2;
    private static final int CLUSTER_RADIUS = 4;
    private static final int PROXIMITY_RADIUS = 160;
    private static final int VILLAGE_RADIUS_SECTIONS = 0;

    @Override
    String groupType() { return GROUP_TYPE; }

    @Override
    int selectionWeight() { return SELECTION_WEIGHT; }

    @Override
    int minPlayerDistance() { return MIN_PLAYER_DISTANCE; }

    @Override
    int maxPlayerDistance() { return MAX_PLAYER_DISTANCE; }

    @Override
    int minCount() { return MIN_COUNT; }

    @Override
    int maxCount() { return MAX_COUNT; }

    @Override
    int clusterRadius() { return CLUSTER_RADIUS; }

    @Override
    int proximityRadius() { return PROXIMITY_RADIUS; }

    @Override
    int villageAvoidanceRadiusSections() { return VILLAGE_RADIUS_SECTIONS; }

    @Override
    protected EntityType<? extends Mob> entityType() {
        return EntityType.HORSE;
    }

    @Override
    protected String groupRole() {
        return DEFAULT_GROUP_ROLE;
    }

    @Override
    protected boolean canUseBiome(ServerLevel level, BlockPos pos) {
        return canUseCommonWorldEventBiome(level, pos);
    }

    @Override
    protected List<EntitySpawnDefinition> buildDefinitions(ServerLevel level) {
        // The count comes from randomBetween between 1 and 2. Index 0 is always the leader horse,
        // so a roll of 2 gives one leader and one companion.
        int totalMembers = randomBetween(level, MIN_COUNT, MAX_COUNT);
        List<EntitySpawnDefinition> definitions = new ArrayList<>();
        for (int index = 0; index < totalMembers; index++) {
            definitions.add(new EntitySpawnDefinition(EntityType.HORSE,
                    index == 0 ? HORSE_LEADER_ROLE : HORSE_COMPANION_ROLE));
        }
        return definitions;
    }

    @Override
    protected void afterSpawn(ServerLevel level, Mob entity, SpawnPlacement placement) {
        // Mobs that are not horses get no rider.
        if (!(entity instanceof Horse horse)) {
            return;
        }

        // A null result from the factory leaves the horse riderless, and no group data is written.
        Mob rider = createRider(level);
        if (rider == null) {
            return;
        }

        // The leader horse gets a leader rider; any other placement role, including null, gets a
        // companion rider.
        String riderRole = HORSE_LEADER_ROLE.equals(placement.role()) ? RIDER_LEADER_ROLE : RIDER_COMPANION_ROLE;
        String groupId = horse.getPersistentData().getString(TAG_GROUP_ID);
        horse.setTamed(true);
        horse.moveTo(horse.getX(), horse.getY(), horse.getZ(), horse.getYRot(), horse.getXRot());
        // The rider is placed on the horse and finalized with the local difficulty. It is tagged
        // before addFreshEntity so its data exists when it joins the level.
        rider.moveTo(horse.getX(), horse.getY(), horse.getZ(), horse.getYRot(), horse.getXRot());
        rider.finalizeSpawn(level, level.getCurrentDifficultyAt(horse.blockPosition()), MobSpawnType.EVENT, null);
        applyRiderData(level, rider, groupId, riderRole, horse.getUUID());
        // This is the back-link from horse to rider, matching the horse UUID that applyRiderData
        // stores on the rider.
        horse.getPersistentData().putUUID(TAG_MOUNTED_RIDER_UUID, rider.getUUID());
        level.addFreshEntity(rider);
        // The true flag forces the mount, and it runs only once the rider has been added to the
        // level.
        rider.startRiding(horse, true);
    }

    private Mob createRider(ServerLevel level) {
        // The type comes from SlimPatchCompat, so the rider is not limited to the two villager
        // classes checked in applyRiderData. type.create may return null.
        EntityType<? extends Mob> type = SlimPatchCompat.resolveRandomVillagerType(level);
        return type.create(level);
    }

    /**
     * Writes the shared event tags and the horse UUID to any rider type. Only MaleVillagerEntity
     * and FemaleVillagerEntity also receive setGroupData; any other type carries the persistent
     * tags alone.
     */
    private void applyRiderData(ServerLevel level, Mob rider, String groupId, String riderRole, UUID horseUuid) {
        rider.getPersistentData().putBoolean(TAG_EVENT_ENTITY, true);
        rider.getPersistentData().putLong(TAG_EVENT_SPAWN_TIME, level.getGameTime());
        rider.getPersistentData().putString(TAG_GROUP_ID, groupId);
        rider.getPersistentData().putString(TAG_GROUP_TYPE, GROUP_TYPE);
        rider.getPersistentData().putString(TAG_GROUP_ROLE, riderRole);
        rider.getPersistentData().putUUID(TAG_MOUNTED_HORSE_UUID, horseUuid);

        if (rider instanceof MaleVillagerEntity maleVillager) {
            maleVillager.setGroupData(groupId, GROUP_TYPE, riderRole);
        } else if (rider instanceof FemaleVillagerEntity femaleVillager) {
            femaleVillager.setGroupData(groupId, GROUP_TYPE, riderRole);
        }
    }
}
