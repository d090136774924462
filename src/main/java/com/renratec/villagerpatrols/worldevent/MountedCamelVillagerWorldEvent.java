/*
 * Runs a desert world event of a single tamed camel ridden by one villager, with a 20% chance of a
 * second villager as passenger. The overrides hand fixed tuning values to AbstractWorldEvent, and
 * buildDefinitions asks for one camel. afterSpawn then configures the camel and creates each rider
 * in a set order: place the rider at the camel, finalize its spawn, tag it, record its UUID on the
 * camel, add it to the level, then mount it. Riders copy the camel's group id and this event's
 * group type, so the camel and its riders share one group.
 */
package com.renratec.villagerpatrols.worldevent;

import com.renratec.villagerpatrols.compat.SlimPatchCompat;
import com.renratec.villagerpatrols.entity.EventVillagerSkins;
import com.renratec.villagerpatrols.entity.FemaleVillagerEntity;
import com.renratec.villagerpatrols.entity.MaleVillagerEntity;

import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.animal.camel.Camel;

public final class MountedCamelVillagerWorldEvent extends AbstractWorldEvent {
    private static final String TAG_EVENT_ENTITY = "villagerpatrols_event_entity";
    private static final String TAG_EVENT_SPAWN_TIME = "villagerpatrols_event_spawn_time";
    private static final String TAG_GROUP_ID = "villagerpatrols_group_id";
    private static final String TAG_GROUP_TYPE = "villagerpatrols_group_type";
    private static final String TAG_GROUP_ROLE = "villagerpatrols_group_role";

    /**
     * Public key under which the camel stores the UUID of the optional second rider.
     */
    public static final String TAG_MOUNTED_SECOND_RIDER_UUID = "villagerpatrols_mounted_second_rider_uuid";
    /**
     * Group type and role strings are public, so other classes can recognise this group's members
     * by their tags.
     */
    public static final String GROUP_TYPE = "mounted_camel_villager_world_event";
    public static final String CAMEL_ROLE = "mounted_camel_villager_camel";
    public static final String DRIVER_ROLE = "mounted_camel_villager_driver";
    public static final String PASSENGER_ROLE = "mounted_camel_villager_passenger";

    private static final int SELECTION_WEIGHT = 10;
    private static final int MIN_PLAYER_DISTANCE = 24;
    private static final int MAX_PLAYER_DISTANCE = 56;
    /**
     * Minimum and maximum are both 1, and buildDefinitions returns a single entry, so each event
     * spawns one camel.
     */
    private static final int MIN_COUNT = 1;
    private static final int MAX_COUNT = 1;
    private static final int CLUSTER_RADIUS = 2;
    private static final int PROXIMITY_RADIUS = 160;
    private static final int VILLAGE_RADIUS_SECTIONS = 5;
    /**
     * nextFloat yields a value in [0, 1), so about one roll in five adds a passenger.
     */
    private static final float DOUBLE_RIDER_CHANCE = 0.20F;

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
        return EntityType.CAMEL;
    }

    @Override
    protected String groupRole() {
        return CAMEL_ROLE;
    }

    @Override
    protected boolean canUseBiome(ServerLevel serverLevel, BlockPos pos) {
        // Only desert-type biomes, as decided by the base class helper, are accepted.
        return canUseDesertWorldEventBiome(serverLevel, pos);
    }

    @Override
    protected List<EntitySpawnDefinition> buildDefinitions(ServerLevel serverLevel) {
        return List.of(new EntitySpawnDefinition(EntityType.CAMEL, CAMEL_ROLE));
    }

    @Override
    protected void afterSpawn(ServerLevel serverLevel, Mob spawnedEntity, SpawnPlacement placement) {
        // Any entity that is not a camel is left untouched.
        if (!(spawnedEntity instanceof Camel camel)) return;

        // The camel's group id is copied onto each rider, so the riders join the camel's group.
        String groupId = camel.getPersistentData().getString(TAG_GROUP_ID);
        camel.setTamed(true);
        // The attribute is checked for null before its base speed is set to 0.19.
        if (camel.getAttribute(Attributes.MOVEMENT_SPEED) != null) {
            camel.getAttribute(Attributes.MOVEMENT_SPEED).setBaseValue(0.19D);
        }
        // Puts the camel straight into a standing state before anyone mounts it.
        camel.standUpInstantly();

        Mob driver = createRider(serverLevel);
        // If no rider can be created, the camel stays in the world without one.
        if (driver == null) return;
        // The rider is moved to the camel before finalizeSpawn, so its spawn setup and difficulty
        // lookup use the camel's spot.
        driver.moveTo(camel.getX(), camel.getY(), camel.getZ(), camel.getYRot(), camel.getXRot());
        driver.finalizeSpawn(serverLevel, serverLevel.getCurrentDifficultyAt(camel.blockPosition()), MobSpawnType.EVENT, null);
        applyRiderData(serverLevel, driver, groupId, DRIVER_ROLE, camel.getUUID());
        // The camel records its driver's UUID, and applyRiderData stores the camel's UUID on the
        // rider, giving a link in both directions.
        camel.getPersistentData().putUUID("villagerpatrols_mounted_rider_uuid", driver.getUUID());
        serverLevel.addFreshEntity(driver);
        // The entity is added to the level first and then mounted; true forces the mount.
        driver.startRiding(camel, true);

        // A roll of 0.35 returns here with no passenger, while a roll of 0.12 goes on to spawn a
        // second rider.
        if (serverLevel.random.nextFloat() >= DOUBLE_RIDER_CHANCE) return;

        Mob passenger = createRider(serverLevel);
        if (passenger == null) return;
        passenger.moveTo(camel.getX(), camel.getY(), camel.getZ(), camel.getYRot(), camel.getXRot());
        passenger.finalizeSpawn(serverLevel, serverLevel.getCurrentDifficultyAt(camel.blockPosition()), MobSpawnType.EVENT, null);
        applyRiderData(serverLevel, passenger, groupId, PASSENGER_ROLE, camel.getUUID());
        // The passenger's UUID goes under the public key, separate from the driver's key.
        camel.getPersistentData().putUUID(TAG_MOUNTED_SECOND_RIDER_UUID, passenger.getUUID());
        serverLevel.addFreshEntity(passenger);
        passenger.startRiding(camel, true);
    }

    /**
     * The villager type comes from SlimPatchCompat; create may return null, which callers check.
     */
    private Mob createRider(ServerLevel serverLevel) {
        EntityType<? extends Mob> type = SlimPatchCompat.resolveRandomVillagerType(serverLevel);
        return type.create(serverLevel);
    }

    /**
     * Writes the event markers, spawn game time and group tags on the rider, and stores the
     * camel's UUID under the same mounted-horse key that the horse events use.
     */
    private void applyRiderData(
            ServerLevel serverLevel,
            Mob rider,
            String groupId,
            String riderRole,
            UUID camelUuid) {
        rider.getPersistentData().putBoolean(TAG_EVENT_ENTITY, true);
        rider.getPersistentData().putLong(TAG_EVENT_SPAWN_TIME, serverLevel.getGameTime());
        rider.getPersistentData().putString(TAG_GROUP_ID, groupId);
        rider.getPersistentData().putString(TAG_GROUP_TYPE, GROUP_TYPE);
        rider.getPersistentData().putString(TAG_GROUP_ROLE, riderRole);
        rider.getPersistentData().putUUID("villagerpatrols_mounted_horse_uuid", camelUuid);
        // Gives every rider the desert traveler skin.
        EventVillagerSkins.applyDesertTravelerSkin(rider);
        // Only the mod's male and female villager entities also receive group data through
        // setGroupData; other types keep just the tags.
        if (rider instanceof MaleVillagerEntity maleVillager) {
            maleVillager.setGroupData(groupId, GROUP_TYPE, riderRole);
        } else if (rider instanceof FemaleVillagerEntity femaleVillager) {
            femaleVillager.setGroupData(groupId, GROUP_TYPE, riderRole);
        }
    }
}
