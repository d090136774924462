/*
 * Defines the evil-knight prisoner event: it supplies the settings below to AbstractWorldEvent and
 * names the evil knight leader as the entity to spawn, and afterSpawn then surrounds that leader
 * with three or four knight guards and one or two captive villagers. Every companion gets the same
 * group id, group type and role in persistent data, and through setGroupData where the entity has
 * it; EvilKnightPrisonersWorldEventController later matches on these. One occupied list starts at
 * the leader's spot and is passed through spawnGuards and then spawnPrisoners, so guards are
 * placed first and every placement keeps clear of all earlier ones.
 */
package com.renratec.villagerpatrols.worldevent;

import com.renratec.villagerpatrols.ModEntities;
import com.renratec.villagerpatrols.compat.SlimPatchCompat;
import com.renratec.villagerpatrols.entity.AbstractKnightEntity;
import com.renratec.villagerpatrols.entity.EvilKnightLeaderEntity;
import com.renratec.villagerpatrols.entity.FemaleVillagerEntity;
import com.renratec.villagerpatrols.entity.MaleVillagerEntity;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;

public final class EvilKnightPrisonersWorldEvent extends AbstractWorldEvent {
    /**
     * Persistent-data keys. The group id, type and role keys are repeated as private constants in
     * EvilKnightPrisonersWorldEventController, which matches on them every tick, so the strings
     * must stay identical in both classes.
     */
    private static final String TAG_EVENT_ENTITY = "villagerpatrols_event_entity";
    private static final String TAG_EVENT_SPAWN_TIME = "villagerpatrols_event_spawn_time";
    private static final String TAG_GROUP_ID = "villagerpatrols_group_id";
    private static final String TAG_GROUP_TYPE = "villagerpatrols_group_type";
    private static final String TAG_GROUP_ROLE = "villagerpatrols_group_role";
    /**
     * Public because the controller reads and rewrites this flag whenever a prisoner's guards
     * appear or disappear.
     */
    public static final String TAG_PRISONER_RESTRAINED = "villagerpatrols_prisoner_restrained";
    /**
     * The controller ignores any mob whose stored group type differs from this value.
     */
    public static final String GROUP_TYPE = "evil_knight_prisoners_world_event";
    public static final String LEADER_ROLE = "evil_knight_prisoner_leader";
    public static final String GUARD_ROLE = "evil_knight_prisoner_guard";
    public static final String PRISONER_ROLE = "evil_knight_prisoner_prisoner";

    /**
     * Values handed unchanged to the base class through the overrides below; with MIN_COUNT and
     * MAX_COUNT both 1, the count range has a single possible value.
     */
    private static final int SELECTION_WEIGHT = 5;
    private static final int MIN_PLAYER_DISTANCE = 24;
    private static final int MAX_PLAYER_DISTANCE = 56;
    private static final int MIN_COUNT = 1;
    private static final int MAX_COUNT = 1;
    private static final int CLUSTER_RADIUS = 4;
    private static final int PROXIMITY_RADIUS = 160;
    private static final int VILLAGE_RADIUS_SECTIONS = 5;
    /**
     * Used in spawnPrisoners: a roll below 0.25 gives two prisoners, otherwise one.
     */
    private static final float SECOND_PRISONER_CHANCE = 0.25F;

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
     * The leader is the event's spawned type here; guards and prisoners are created afterward in
     * afterSpawn.
     */
    @Override
    protected EntityType<? extends Mob> entityType() {
        return ModEntities.EVIL_KNIGHT_LEADER.get();
    }

    @Override
    protected String groupRole() {
        return LEADER_ROLE;
    }

    @Override
    protected boolean canUseBiome(ServerLevel level, BlockPos pos) {
        return canUseCommonWorldEventBiome(level, pos);
    }

    /**
     * Only an evil knight leader gets companions; any other mob returns at once. The group id is
     * read back from the leader's own persistent data and copied to every companion, so the whole
     * group shares it. An empty id there makes the controller treat the group as broken.
     */
    @Override
    protected void afterSpawn(ServerLevel level, Mob entity, SpawnPlacement placement) {
        if (!(entity instanceof EvilKnightLeaderEntity leader)) {
            return;
        }

        String groupId = leader.getPersistentData().getString(TAG_GROUP_ID);
        leader.setGroupData(groupId, GROUP_TYPE, LEADER_ROLE);
        leader.setSpawnedCompanions(true);

        // The leader's placement position is seeded first so guards keep clear of it, and guards
        // are added as they spawn so the later prisoners also avoid them.
        List<Vec3> occupied = new ArrayList<>();
        occupied.add(Vec3.atBottomCenterOf(placement.pos()));

        spawnGuards(level, leader, groupId, occupied);
        spawnPrisoners(level, leader, groupId, occupied);
    }

    private void spawnGuards(ServerLevel level, EvilKnightLeaderEntity leader, String groupId, List<Vec3> occupied) {
        // nextInt(2) yields 0 or 1, giving 3 or 4 guards; a failed create or placement skips that
        // guard without retrying, so fewer may appear.
        int guardCount = 3 + level.getRandom().nextInt(2);
        for (int i = 0; i < guardCount; i++) {
            // A coin flip picks between the plain and the shield evil knight for each guard.
            AbstractKnightEntity guard = level.getRandom().nextBoolean()
                    ? ModEntities.EVIL_KNIGHT.get().create(level)
                    : ModEntities.EVIL_KNIGHT_SHIELD.get().create(level);
            if (guard == null) {
                continue;
            }

            // Guards go in a ring 3 to 6 blocks out from the leader's current block position.
            BlockPos spawnPos = findSpawnPos(level, leader.blockPosition(), occupied, 3, 6);
            if (spawnPos == null) {
                continue;
            }

            // The +0.5 centres the guard on the block, and it copies the leader's yaw and pitch so
            // the group faces one way.
            guard.moveTo(spawnPos.getX() + 0.5, spawnPos.getY(), spawnPos.getZ() + 0.5, leader.getYRot(), leader.getXRot());
            // Spawn setup runs before the group tags are written, so the tags set below are the
            // final values.
            guard.finalizeSpawn(level, level.getCurrentDifficultyAt(spawnPos), MobSpawnType.EVENT, null);
            guard.getPersistentData().putBoolean(TAG_EVENT_ENTITY, true);
            guard.getPersistentData().putLong(TAG_EVENT_SPAWN_TIME, level.getGameTime());
            guard.getPersistentData().putString(TAG_GROUP_ID, groupId);
            guard.getPersistentData().putString(TAG_GROUP_TYPE, GROUP_TYPE);
            guard.getPersistentData().putString(TAG_GROUP_ROLE, GUARD_ROLE);
            guard.setGroupData(groupId, GROUP_TYPE, GUARD_ROLE);
            guard.setSpawnedCompanions(true);
            // The position is marked occupied only after the guard is added, so a skipped guard
            // reserves no space.
            level.addFreshEntity(guard);
            occupied.add(Vec3.atBottomCenterOf(spawnPos));
        }
    }

    private void spawnPrisoners(ServerLevel level, EvilKnightLeaderEntity leader, String groupId, List<Vec3> occupied) {
        int prisonerCount = level.getRandom().nextFloat() < SECOND_PRISONER_CHANCE ? 2 : 1;
        for (int i = 0; i < prisonerCount; i++) {
            // A villager type is picked at random for each prisoner and the created entity is cast
            // to Mob.
            Mob prisoner = (Mob) SlimPatchCompat.resolveRandomVillagerType(level).create(level);
            if (prisoner == null) {
                continue;
            }

            // Prisoners use a tighter ring of 1 to 3 blocks, inside the guards' ring.
            BlockPos spawnPos = findSpawnPos(level, leader.blockPosition(), occupied, 1, 3);
            if (spawnPos == null) {
                continue;
            }

            prisoner.moveTo(spawnPos.getX() + 0.5, spawnPos.getY(), spawnPos.getZ() + 0.5, leader.getYRot(), leader.getXRot());
            prisoner.finalizeSpawn(level, level.getCurrentDifficultyAt(spawnPos), MobSpawnType.EVENT, null);
            prisoner.getPersistentData().putBoolean(TAG_EVENT_ENTITY, true);
            prisoner.getPersistentData().putLong(TAG_EVENT_SPAWN_TIME, level.getGameTime());
            prisoner.getPersistentData().putString(TAG_GROUP_ID, groupId);
            prisoner.getPersistentData().putString(TAG_GROUP_TYPE, GROUP_TYPE);
            prisoner.getPersistentData().putString(TAG_GROUP_ROLE, PRISONER_ROLE);
            // Prisoners start restrained; the controller then keeps this flag in step with whether
            // any guard of the group is still near.
            prisoner.getPersistentData().putBoolean(TAG_PRISONER_RESTRAINED, true);

            // Only the mod's male and female villager entities also carry group data and
            // restrained state on the entity itself. Any other villager type has just the
            // persistent-data tags.
            if (prisoner instanceof MaleVillagerEntity maleVillager) {
                maleVillager.setGroupData(groupId, GROUP_TYPE, PRISONER_ROLE);
                maleVillager.setPrisonerRestrained(true);
            } else if (prisoner instanceof FemaleVillagerEntity femaleVillager) {
                femaleVillager.setGroupData(groupId, GROUP_TYPE, PRISONER_ROLE);
                femaleVillager.setPrisonerRestrained(true);
            }

            level.addFreshEntity(prisoner);
            occupied.add(Vec3.atBottomCenterOf(spawnPos));
        }
    }

    /**
     * Makes up to 20 random tries around origin and returns null if none passes isValidSpawnPos.
     * Each try picks an angle and an integer distance in [minDistance, maxDistance]: for 3 and 6,
     * nextInt(4) gives 0 to 3, so 3 to 6 blocks. The offsets are rounded to whole blocks, so the
     * true distance can differ slightly.
     */
    private BlockPos findSpawnPos(ServerLevel level, BlockPos origin, List<Vec3> occupied, int minDistance, int maxDistance) {
        for (int attempt = 0; attempt < 20; attempt++) {
            double angle = level.getRandom().nextDouble() * Math.PI * 2.0D;
            int distance = minDistance + level.getRandom().nextInt(maxDistance - minDistance + 1);
            int offsetX = (int) Math.round(Math.cos(angle) * distance);
            int offsetZ = (int) Math.round(Math.sin(angle) * distance);
            BlockPos sample = origin.offset(offsetX, 0, offsetZ);
            // The heightmap lifts the sample to the surface, ignoring leaves, so companions stand
            // on terrain rather than on tree canopies.
            BlockPos surface = level.getHeightmapPos(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, sample);
            if (isValidSpawnPos(level, surface, occupied)) {
                return surface;
            }
        }

        return null;
    }

    /**
     * Both the feet block and the head block must be loaded and free of fluid, and the block
     * underneath must block motion. The 2.25 limit is 1.5 squared, so a spot closer than 1.5
     * blocks to any occupied position is rejected.
     */
    private boolean isValidSpawnPos(ServerLevel level, BlockPos pos, List<Vec3> occupied) {
        if (!level.isLoaded(pos) || !level.isLoaded(pos.above())) {
            return false;
        }

        if (!level.getBlockState(pos.below()).blocksMotion()) {
            return false;
        }

        if (!level.getFluidState(pos).isEmpty() || !level.getFluidState(pos.above()).isEmpty()) {
            return false;
        }

        Vec3 spawnPos = Vec3.atBottomCenterOf(pos);
        for (Vec3 occupiedPos : occupied) {
            if (occupiedPos.distanceToSqr(spawnPos) < 2.25D) {
                return false;
            }
        }

        return true;
    }
}
