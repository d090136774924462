/*
 * Spawns one villager leader in a lone-desert-traveler biome and then places a camel leashed to
 * that leader. The overrides give AbstractWorldEvent its tuning values and hooks. buildDefinitions
 * supplies a single leader definition, prepareSpawnedEntity sets its skin and cleric profession,
 * and afterSpawn creates the camel. The camel copies the leader's group id from persistent data
 * and receives the "camel" role. DesertCamelTravelerWorldEventController later matches leader and
 * camel by these tags and by the leash link.
 */
package com.renratec.villagerpatrols.worldevent;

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
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.animal.camel.Camel;
import net.minecraft.world.entity.npc.VillagerProfession;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;

public final class DesertCamelTravelerWorldEvent extends AbstractWorldEvent {
    /**
     * These tag keys are declared again in the controller and the detach handler, so each copy
     * must keep exactly the same string or the two mobs stop being paired.
     */
    private static final String TAG_EVENT_ENTITY = "villagerpatrols_event_entity";
    private static final String TAG_EVENT_SPAWN_TIME = "villagerpatrols_event_spawn_time";
    private static final String TAG_GROUP_ID = "villagerpatrols_group_id";
    private static final String TAG_GROUP_TYPE = "villagerpatrols_group_type";
    private static final String TAG_GROUP_ROLE = "villagerpatrols_group_role";

    /**
     * These are public because the controller compares them against each mob's persistent data to
     * tell leader from camel.
     */
    public static final String GROUP_TYPE = "desert_camel_traveler_world_event";
    public static final String LEADER_ROLE = "leader";
    public static final String CAMEL_ROLE = "camel";

    private static final int SELECTION_WEIGHT = 4;
    private static final int MIN_PLAYER_DISTANCE = 24;
    private static final int MAX_PLAYER_DISTANCE = 56;
    /**
     * Minimum and maximum are both 1, so each event produces a single leader.
     */
    private static final int MIN_COUNT = 1;
    private static final int MAX_COUNT = 1;
    private static final int CLUSTER_RADIUS = 2;
    private static final int PROXIMITY_RADIUS = 160;
    private static final int VILLAGE_RADIUS_SECTIONS = 4;
    /**
     * This is the number of random ring samples tried before giving up. If every sample fails, the
     * leader stays spawned without a camel.
     */
    private static final int CAMEL_POSITION_ATTEMPTS = 20;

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
        return LEADER_ROLE;
    }

    @Override
    protected boolean canUseBiome(ServerLevel level, BlockPos pos) {
        return canUseLoneDesertTravelerWorldEventBiome(level, pos);
    }

    @Override
    protected List<EntitySpawnDefinition> buildDefinitions(ServerLevel level) {
        // One definition with the leader role. The entity type is resolved by SlimPatchCompat on
        // each call, so the spawned class can vary. For that reason afterSpawn tests both villager
        // entity classes before equipping.
        return List.of(new EntitySpawnDefinition(SlimPatchCompat.resolveRandomVillagerType(level), LEADER_ROLE));
    }

    @Override
    protected void prepareSpawnedEntity(ServerLevel level, Mob entity, SpawnPlacement placement, String groupId) {
        EventVillagerSkins.applyDesertTravelerSkin(entity);
        EventVillagerProfessions.apply(level, entity, VillagerProfession.CLERIC);
    }

    @Override
    protected void afterSpawn(ServerLevel level, Mob entity, SpawnPlacement placement) {
        // Only the leader placement gets a camel. Any other role returns before the camel is
        // created.
        if (!LEADER_ROLE.equals(placement.role())) {
            return;
        }

        if (entity instanceof MaleVillagerEntity || entity instanceof FemaleVillagerEntity) {
            NaturalTravelerEquipment.tryEquipLoneTravelerWeapon(entity);
        }

        // `create` can return null. In that case the event keeps its leader and has no camel.
        Camel camel = (Camel) EntityType.CAMEL.create(level);
        if (camel == null) {
            return;
        }

        // The search moves the camel while it tests collisions. That is why the camel is
        // positioned again below, centred on the block and facing the leader's yaw.
        BlockPos camelPos = findCamelSpawnPosition(level, entity.blockPosition(), entity.position(), camel);
        if (camelPos == null) {
            return;
        }

        camel.moveTo(camelPos.getX() + 0.5D, camelPos.getY(), camelPos.getZ() + 0.5D, entity.getYRot(), 0.0F);
        camel.finalizeSpawn(level, level.getCurrentDifficultyAt(camelPos), MobSpawnType.EVENT, null);
        camel.getPersistentData().putBoolean(TAG_EVENT_ENTITY, true);
        camel.getPersistentData().putLong(TAG_EVENT_SPAWN_TIME, level.getGameTime());
        // Copying the leader's group id is what lets isMatchingCamel and shouldCleanupBrokenEvent
        // treat the two mobs as one group.
        camel.getPersistentData().putString(TAG_GROUP_ID, entity.getPersistentData().getString(TAG_GROUP_ID));
        camel.getPersistentData().putString(TAG_GROUP_TYPE, GROUP_TYPE);
        camel.getPersistentData().putString(TAG_GROUP_ROLE, CAMEL_ROLE);
        // This keeps the camel from despawning naturally.
        camel.setPersistenceRequired();
        camel.standUpInstantly();
        if (camel.getAttribute(Attributes.MOVEMENT_SPEED) != null) {
            camel.getAttribute(Attributes.MOVEMENT_SPEED).setBaseValue(0.19D);
        }
        level.addFreshEntity(camel);
        // The controller only accepts a camel whose leash holder is this exact leader. The `true`
        // flag also sends the leash to clients.
        camel.setLeashedTo(entity, true);
    }

    private BlockPos findCamelSpawnPosition(ServerLevel level, BlockPos leaderPos, Vec3 leaderCenter, Camel camel) {
        // Each attempt picks a random angle and a distance of 3 or 4. Rounding can pull the point
        // closer to the leader. For example, at 45° and distance 3 the offsets are round(2.12) = 2
        // on each axis, so from a leader at (0.5, y, 0.5) the squared distance is 8. That is below
        // 9 and gets rejected.
        for (int attempt = 0; attempt < CAMEL_POSITION_ATTEMPTS; attempt++) {
            double angle = level.random.nextDouble() * Math.PI * 2.0D;
            int distance = 3 + level.random.nextInt(2);
            int offsetX = (int) Math.round(Math.cos(angle) * distance);
            int offsetZ = (int) Math.round(Math.sin(angle) * distance);
            BlockPos sample = leaderPos.offset(offsetX, 0, offsetZ);
            if (!level.isLoaded(sample)) {
                continue;
            }

            // The heightmap returns the first free block above the top motion-blocking, non-leaf
            // block. The sample's Y can therefore differ from the leader's Y, and that difference
            // enters the distance check.
            BlockPos surface = level.getHeightmapPos(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, sample);
            if (isValidCamelPosition(level, surface, leaderCenter, camel)) {
                return surface;
            }
        }
        return null;
    }

    private boolean isValidCamelPosition(ServerLevel level, BlockPos pos, Vec3 leaderCenter, Camel camel) {
        if (!level.isLoaded(pos) || !level.isLoaded(pos.above())) {
            return false;
        }
        if (!level.canSeeSkyFromBelowWater(pos)) {
            return false;
        }
        // The camel needs a solid block under its feet, open sky, and no fluid at its body or
        // head.
        if (!level.getBlockState(pos.below()).blocksMotion()) {
            return false;
        }
        if (!level.getFluidState(pos).isEmpty() || !level.getFluidState(pos.above()).isEmpty()) {
            return false;
        }

        Vec3 camelPos = Vec3.atBottomCenterOf(pos);
        double distanceToLeader = camelPos.distanceToSqr(leaderCenter);
        // This squared distance is three-dimensional, so a height difference also counts toward
        // the allowed 3–4 block band around the leader's exact position.
        if (distanceToLeader < 3.0D * 3.0D || distanceToLeader > 4.0D * 4.0D) {
            return false;
        }

        // The camel is moved here only to test its bounding box against the world. The final
        // position is set by the caller.
        camel.moveTo(camelPos.x, pos.getY(), camelPos.z, 0.0F, 0.0F);
        return level.noCollision(camel);
    }
}
