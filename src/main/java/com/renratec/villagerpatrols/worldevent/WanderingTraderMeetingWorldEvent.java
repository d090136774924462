/*
 * Spawns a wandering trader as a world event and gathers a small group of villagers around it for
 * a meeting. The overrides give the base class fixed tuning values, the trader entity type and the
 * trader role. Once the trader is placed, afterSpawn draws a villager count between MIN_VILLAGERS
 * and MAX_VILLAGERS and places each villager on the surface a few blocks away. It tags every
 * participant's persistent data with the group id and type, its role, an anchor and, for
 * villagers, the trader's UUID. WanderingTraderMeetingWorldEventController reads these tags on
 * each tick to keep the meeting together.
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
import net.minecraft.world.entity.npc.WanderingTrader;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;

public final class WanderingTraderMeetingWorldEvent extends AbstractWorldEvent {
    /**
     * These keys are written into each mob's persistent data. The controller repeats the group
     * keys as its own literals, so the strings must stay identical in both classes.
     */
    private static final String TAG_EVENT_ENTITY = "villagerpatrols_event_entity";
    private static final String TAG_EVENT_SPAWN_TIME = "villagerpatrols_event_spawn_time";
    private static final String TAG_GROUP_ID = "villagerpatrols_group_id";
    private static final String TAG_GROUP_TYPE = "villagerpatrols_group_type";
    private static final String TAG_GROUP_ROLE = "villagerpatrols_group_role";
    /**
     * Public so the controller can read the trader UUID and the per-mob anchor that this class
     * stores.
     */
    public static final String TAG_MEETING_TRADER_UUID = "villagerpatrols_meeting_trader_uuid";
    public static final String TAG_MEETING_ANCHOR_X = "villagerpatrols_meeting_anchor_x";
    public static final String TAG_MEETING_ANCHOR_Y = "villagerpatrols_meeting_anchor_y";
    public static final String TAG_MEETING_ANCHOR_Z = "villagerpatrols_meeting_anchor_z";

    /**
     * The controller compares a mob's group type tag with GROUP_TYPE to decide whether the mob
     * belongs to this event at all. The two role strings tell the trader apart from its villagers.
     */
    public static final String GROUP_TYPE = "wandering_trader_meeting_world_event";
    public static final String TRADER_ROLE = "wandering_trader_meeting_trader";
    public static final String VILLAGER_ROLE = "wandering_trader_meeting_villager";

    private static final int SELECTION_WEIGHT = 5;
    private static final int MIN_PLAYER_DISTANCE = 24;
    private static final int MAX_PLAYER_DISTANCE = 56;
    private static final int MIN_COUNT = 1;
    private static final int MAX_COUNT = 1;
    private static final int MIN_VILLAGERS = 1;
    private static final int MAX_VILLAGERS = 3;
    private static final int CLUSTER_RADIUS = 2;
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

    @Override
    protected EntityType<? extends Mob> entityType() {
        return EntityType.WANDERING_TRADER;
    }

    @Override
    protected String groupRole() {
        return TRADER_ROLE;
    }

    @Override
    protected boolean canUseBiome(ServerLevel level, BlockPos pos) {
        return canUseCommonWorldEventBiome(level, pos);
    }

    @Override
    protected void afterSpawn(ServerLevel level, Mob entity, SpawnPlacement placement) {
        // Only a WanderingTrader gets villagers. Any other mob returns untagged and never receives
        // an anchor.
        if (!(entity instanceof WanderingTrader trader)) {
            return;
        }

        // The group id is read from the trader's existing data, not made here. If it is absent,
        // getString yields an empty string, and the controller treats an empty id as a broken
        // event.
        String groupId = trader.getPersistentData().getString(TAG_GROUP_ID);
        BlockPos anchor = placement.pos();
        setAnchor(entity, anchor);

        int villagerCount = randomBetween(level, MIN_VILLAGERS, MAX_VILLAGERS);
        // occupied starts with the trader's spot, so every villager keeps the minimum gap from the
        // trader as well as from earlier villagers.
        List<Vec3> occupied = new ArrayList<>();
        occupied.add(Vec3.atBottomCenterOf(anchor));

        // A failed creation or placement just skips that index, so the meeting can end up with
        // fewer villagers than drawn, or with none.
        for (int index = 0; index < villagerCount; index++) {
            Mob villager = createVillager(level);
            if (villager == null) {
                continue;
            }

            BlockPos villagerPos = findVillagerPos(level, anchor, occupied);
            if (villagerPos == null) {
                continue;
            }

            // Centres the villager in its block with a random yaw and zero pitch, then finalizes
            // it with the EVENT spawn type before tagging it and adding it to the level.
            villager.moveTo(villagerPos.getX() + 0.5D, villagerPos.getY(), villagerPos.getZ() + 0.5D, level.random.nextFloat() * 360F, 0F);
            villager.finalizeSpawn(level, level.getCurrentDifficultyAt(villagerPos), MobSpawnType.EVENT, null);
            applyVillagerData(level, villager, groupId, trader.getUUID(), villagerPos);
            level.addFreshEntity(villager);
            // Recorded only after the add, so later samples keep their distance from it.
            occupied.add(Vec3.atBottomCenterOf(villagerPos));
        }
    }

    private Mob createVillager(ServerLevel level) {
        EntityType<? extends Mob> type = SlimPatchCompat.resolveRandomVillagerType(level);
        // EntityType.create can return null; afterSpawn skips that index.
        return type.create(level);
    }

    private BlockPos findVillagerPos(ServerLevel level, BlockPos traderPos, List<Vec3> occupied) {
        // Takes up to 20 random samples on a ring around the anchor and returns null when none of
        // them passes.
        for (int attempt = 0; attempt < 20; attempt++) {
            double angle = level.random.nextDouble() * Math.PI * 2.0D;
            // The radius is 2, 3 or 4 blocks. For example, an angle of π/4 with distance 2 rounds
            // 1.414 to offsets (1,1). That spot is only √2 from the anchor, which fails the
            // 1.5-block check, so that attempt is retried.
            int distance = 2 + level.random.nextInt(3);
            int offsetX = (int) Math.round(Math.cos(angle) * distance);
            int offsetZ = (int) Math.round(Math.sin(angle) * distance);
            BlockPos sample = traderPos.offset(offsetX, 0, offsetZ);
            // The sample's Y is ignored. The heightmap returns the spot above the highest
            // motion-blocking, non-leaf block, so a villager may land well above or below the
            // trader.
            BlockPos surface = level.getHeightmapPos(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, sample);
            if (isValidMeetingPos(level, surface, occupied)) {
                return surface;
            }
        }

        return null;
    }

    private boolean isValidMeetingPos(ServerLevel level, BlockPos pos, List<Vec3> occupied) {
        // The feet and head blocks must both be loaded before their block and fluid states are
        // read.
        if (!level.isLoaded(pos) || !level.isLoaded(pos.above())) {
            return false;
        }
        // A motion-blocking floor must sit under the feet.
        if (!level.getBlockState(pos.below()).blocksMotion()) {
            return false;
        }
        // Rejects any fluid at feet or head height.
        if (!level.getFluidState(pos).isEmpty() || !level.getFluidState(pos.above()).isEmpty()) {
            return false;
        }

        // Keep at least 1.5 blocks between meeting participants.
        Vec3 spawnPos = Vec3.atBottomCenterOf(pos);
        for (Vec3 occupiedPos : occupied) {
            // 2.25 is 1.5 squared. The squared distances include any height difference between the
            // two spots.
            if (occupiedPos.distanceToSqr(spawnPos) < 2.25D) {
                return false;
            }
        }
        return true;
    }

    private void applyVillagerData(ServerLevel level, Mob villager, String groupId, UUID traderUuid, BlockPos anchor) {
        // These tags are what make the controller treat the villager as a meeting participant. The
        // spawn time is the level's game time.
        villager.getPersistentData().putBoolean(TAG_EVENT_ENTITY, true);
        villager.getPersistentData().putLong(TAG_EVENT_SPAWN_TIME, level.getGameTime());
        villager.getPersistentData().putString(TAG_GROUP_ID, groupId);
        villager.getPersistentData().putString(TAG_GROUP_TYPE, GROUP_TYPE);
        villager.getPersistentData().putString(TAG_GROUP_ROLE, VILLAGER_ROLE);
        villager.getPersistentData().putUUID(TAG_MEETING_TRADER_UUID, traderUuid);
        // Each villager is anchored to its own spawn block, not the trader's, so the controller
        // pulls it back to where it first stood.
        setAnchor(villager, anchor);
        // The two custom villager classes also receive the group data through setGroupData; other
        // types carry only the persistent tags.
        if (villager instanceof MaleVillagerEntity maleVillager) {
            maleVillager.setGroupData(groupId, GROUP_TYPE, VILLAGER_ROLE);
        } else if (villager instanceof FemaleVillagerEntity femaleVillager) {
            femaleVillager.setGroupData(groupId, GROUP_TYPE, VILLAGER_ROLE);
        }
    }

    /**
     * Stored as three separate ints; the controller needs all three to rebuild the position.
     */
    private void setAnchor(Mob mob, BlockPos anchor) {
        mob.getPersistentData().putInt(TAG_MEETING_ANCHOR_X, anchor.getX());
        mob.getPersistentData().putInt(TAG_MEETING_ANCHOR_Y, anchor.getY());
        mob.getPersistentData().putInt(TAG_MEETING_ANCHOR_Z, anchor.getZ());
    }
}
