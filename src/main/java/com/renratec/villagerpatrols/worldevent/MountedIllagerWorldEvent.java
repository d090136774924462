/*
 * Runs a world event of two to four saddled, tamed horses in common biomes, each ridden by a
 * HumanHorsemanEntity. buildDefinitions makes the first horse the group leader and the rest
 * companions. afterSpawn maps each horse's role to a rider role, then saddles the horse and sets
 * up the rider. It tags the rider with the horse's group, calls setupExternalMount, records the
 * UUID link both ways, adds the rider to the level and finally mounts it.
 */
package com.renratec.villagerpatrols.worldevent;

import com.renratec.villagerpatrols.ModEntities;
import com.renratec.villagerpatrols.entity.HumanHorsemanEntity;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.animal.horse.Horse;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

public final class MountedIllagerWorldEvent extends AbstractWorldEvent {
    private static final String TAG_EVENT_ENTITY = "villagerpatrols_event_entity";
    private static final String TAG_EVENT_SPAWN_TIME = "villagerpatrols_event_spawn_time";
    private static final String TAG_GROUP_ID = "villagerpatrols_group_id";
    private static final String TAG_GROUP_TYPE = "villagerpatrols_group_type";
    private static final String TAG_GROUP_ROLE = "villagerpatrols_group_role";

    public static final String GROUP_TYPE = "mounted_illager_world_event";
    public static final String RIDER_LEADER_ROLE = "mounted_illager_leader";
    public static final String RIDER_COMPANION_ROLE = "mounted_illager_companion";
    public static final String HORSE_LEADER_ROLE = "mounted_illager_horse_leader";
    public static final String HORSE_COMPANION_ROLE = "mounted_illager_horse_companion";
    private static final String DEFAULT_GROUP_ROLE = HORSE_LEADER_ROLE;

    /**
     * The lowest selection weight of the events here, passed to the base class.
     */
    private static final int SELECTION_WEIGHT = 4;
    private static final int MIN_PLAYER_DISTANCE = 24;
    private static final int MAX_PLAYER_DISTANCE = 56;
    /**
     * Groups hold between 2 and 4 horses, so there is always at least one companion besides the
     * leader.
     */
    private static final int MIN_COUNT = 2;
    private static final int MAX_COUNT = 4;
    private static final int CLUSTER_RADIUS = 4;
    private static final int PROXIMITY_RADIUS = 160;
    private static final int VILLAGE_RADIUS_SECTIONS = 2;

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
        return EntityType.HORSE;
    }

    @Override
    protected String groupRole() {
        return DEFAULT_GROUP_ROLE;
    }

    @Override
    protected boolean canUseBiome(ServerLevel serverLevel, BlockPos pos) {
        return canUseCommonWorldEventBiome(serverLevel, pos);
    }

    @Override
    protected List<EntitySpawnDefinition> buildDefinitions(ServerLevel serverLevel) {
        // For example, a draw of 2 gives one leader entry and one companion entry.
        int totalMembers = randomBetween(serverLevel, MIN_COUNT, MAX_COUNT);
        List<EntitySpawnDefinition> definitions = new ArrayList<>();

        for (int index = 0; index < totalMembers; index++) {
            // Index 0 is the leader, and every later horse is a companion.
            definitions.add(new EntitySpawnDefinition(EntityType.HORSE, index == 0 ? HORSE_LEADER_ROLE : HORSE_COMPANION_ROLE));
        }

        return definitions;
    }

    @Override
    protected void afterSpawn(ServerLevel serverLevel, Mob spawnedEntity, SpawnPlacement placement) {
        // Any entity that is not a horse is ignored.
        if (!(spawnedEntity instanceof Horse horse)) return;

        HumanHorsemanEntity rider = ModEntities.HUMAN_HORSEMAN.get().create(serverLevel);
        // If the horseman cannot be created, the horse stays riderless and unsaddled, since this
        // return comes before the saddle is equipped.
        if (rider == null) return;

        // The rider's role follows its horse: a leader horse gets the leader rider, and any other
        // role gets a companion rider.
        String riderRole = HORSE_LEADER_ROLE.equals(placement.role()) ? RIDER_LEADER_ROLE : RIDER_COMPANION_ROLE;
        String groupId = horse.getPersistentData().getString(TAG_GROUP_ID);

        horse.setTamed(true);
        // A fresh saddle is equipped on each horse, with null passed as the second argument.
        horse.equipSaddle(new ItemStack(Items.SADDLE), null);
        rider.moveTo(horse.getX(), horse.getY(), horse.getZ(), horse.getYRot(), horse.getXRot());
        // Spawn finalization uses the horse's block position for the difficulty, because the rider
        // was moved there just before.
        rider.finalizeSpawn(serverLevel, serverLevel.getCurrentDifficultyAt(horse.blockPosition()), MobSpawnType.EVENT, null);
        rider.getPersistentData().putBoolean(TAG_EVENT_ENTITY, true);
        rider.getPersistentData().putLong(TAG_EVENT_SPAWN_TIME, serverLevel.getGameTime());
        rider.getPersistentData().putString(TAG_GROUP_ID, groupId);
        rider.getPersistentData().putString(TAG_GROUP_TYPE, GROUP_TYPE);
        rider.getPersistentData().putString(TAG_GROUP_ROLE, riderRole);
        // The horse is handed to the rider's setupExternalMount before the UUID tags are written
        // and before the rider is added to the level.
        rider.setupExternalMount(horse);
        horse.getPersistentData().putUUID("villagerpatrols_mounted_rider_uuid", rider.getUUID());
        // The horse and rider store each other's UUID, linking the pair in both directions.
        rider.getPersistentData().putUUID("villagerpatrols_mounted_horse_uuid", horse.getUUID());

        serverLevel.addFreshEntity(rider);
        // The rider is mounted only after it has been added to the level; true forces the mount.
        rider.startRiding(horse, true);
    }
}
