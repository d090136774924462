/*
 * Spawns a small band of horses, each carrying a knight rider, as one world event built on
 * AbstractWorldEvent. The package-private overrides give the base class fixed tuning values.
 * buildDefinitions decides how many horses spawn and which one leads, and afterSpawn runs for each
 * spawned mob to create, tag and mount a rider. Rider and horse share the horse's group id and
 * store each other's UUID in persistent data.
 */
package com.renratec.villagerpatrols.worldevent;

import com.renratec.villagerpatrols.ModEntities;
import com.renratec.villagerpatrols.entity.AbstractKnightEntity;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.animal.horse.Horse;

public final class MountedKnightWorldEvent extends AbstractWorldEvent {
    /**
     * Persistent-data keys written on each rider; the same strings appear in every event class in
     * this package, so other code can read them regardless of which event spawned the mob.
     */
    private static final String TAG_EVENT_ENTITY = "villagerpatrols_event_entity";
    private static final String TAG_EVENT_SPAWN_TIME = "villagerpatrols_event_spawn_time";
    private static final String TAG_GROUP_ID = "villagerpatrols_group_id";
    private static final String TAG_GROUP_TYPE = "villagerpatrols_group_type";
    private static final String TAG_GROUP_ROLE = "villagerpatrols_group_role";

    public static final String GROUP_TYPE = "mounted_knight_world_event";
    /**
     * Rider roles mirror the horse roles: the leader horse gets a leader rider, and every other
     * horse gets a companion rider.
     */
    public static final String RIDER_LEADER_ROLE = "mounted_knight_leader";
    public static final String RIDER_COMPANION_ROLE = "mounted_knight_companion";
    public static final String HORSE_LEADER_ROLE = "mounted_knight_horse_leader";
    public static final String HORSE_COMPANION_ROLE = "mounted_knight_horse_companion";

    /**
     * Value returned by groupRole(), which here is the leader horse role.
     */
    private static final String DEFAULT_GROUP_ROLE = HORSE_LEADER_ROLE;
    private static final int SELECTION_WEIGHT = 8;
    private static final int MIN_PLAYER_DISTANCE = 24;
    private static final int MAX_PLAYER_DISTANCE = 56;
    private static final int MIN_COUNT = 1;
    private static final int MAX_COUNT = 3;
    private static final int CLUSTER_RADIUS = 4;
    private static final int PROXIMITY_RADIUS = 160;
    private static final int VILLAGE_RADIUS_SECTIONS = 2;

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
        // The horse count comes from randomBetween over MIN_COUNT and MAX_COUNT. Index 0 becomes
        // the leader horse and every later index a companion, so a roll of 3 yields leader,
        // companion, companion.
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
        // Only horses get riders; any other mob passed in is left exactly as spawned.
        if (!(entity instanceof Horse horse)) {
            return;
        }

        // create may return null, in which case the horse stays riderless and no rider tags are
        // written.
        AbstractKnightEntity rider = createRider(level);
        if (rider == null) {
            return;
        }

        // A placement with the leader horse role maps to RIDER_LEADER_ROLE; any other role,
        // including null, gives a companion rider.
        String riderRole = HORSE_LEADER_ROLE.equals(placement.role()) ? RIDER_LEADER_ROLE : RIDER_COMPANION_ROLE;
        // The rider reuses whatever group id is already stored on the horse, so horse and rider
        // are tagged as one group.
        String groupId = horse.getPersistentData().getString(TAG_GROUP_ID);
        horse.setTamed(true);

        // The rider is placed first so that finalizeSpawn and the difficulty lookup use the
        // horse's spot. It is tagged before addFreshEntity so the data is present when it joins
        // the level.
        rider.moveTo(horse.getX(), horse.getY(), horse.getZ(), horse.getYRot(), horse.getXRot());
        rider.finalizeSpawn(level, level.getCurrentDifficultyAt(horse.blockPosition()), MobSpawnType.EVENT, null);
        rider.getPersistentData().putBoolean(TAG_EVENT_ENTITY, true);
        rider.getPersistentData().putLong(TAG_EVENT_SPAWN_TIME, level.getGameTime());
        rider.getPersistentData().putString(TAG_GROUP_ID, groupId);
        rider.getPersistentData().putString(TAG_GROUP_TYPE, GROUP_TYPE);
        rider.getPersistentData().putString(TAG_GROUP_ROLE, riderRole);
        // These are cross links: the rider stores the horse UUID, and the horse stores the rider
        // UUID. They use the same keys that MountedVillagerWorldEvent exposes as public constants.
        rider.getPersistentData().putUUID("villagerpatrols_mounted_horse_uuid", horse.getUUID());
        rider.setGroupData(groupId, GROUP_TYPE, riderRole);
        rider.setSpawnedCompanions(true);
        horse.getPersistentData().putUUID("villagerpatrols_mounted_rider_uuid", rider.getUUID());
        level.addFreshEntity(rider);
        // Mounting happens only after the rider is in the level; passing true forces the ride past
        // the vanilla eligibility checks.
        rider.startRiding(horse, true);
    }

    /**
     * Picks the plain knight or the shield knight with even odds; either factory may return null,
     * which afterSpawn handles.
     */
    private AbstractKnightEntity createRider(ServerLevel level) {
        return level.random.nextBoolean()
                ? ModEntities.KNIGHT.get().create(level)
                : ModEntities.KNIGHT_SHIELD.get().create(level);
    }
}
