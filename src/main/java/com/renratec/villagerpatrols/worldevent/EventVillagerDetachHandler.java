/*
 * Turns a villager spawned by one of the listed world events into an ordinary persistent villager
 * once SlimPatchCompat reports it following or staying. tick applies cheap guards first, then
 * detach runs the clear steps. Those steps clear event-specific data from several events (miner,
 * anchors, prisoner, mount, camping seat), stop movement, and strip the group tags. Because the
 * group tags are removed, controllers that match on them no longer treat the villager as part of
 * its event. A detached flag is then written so the villager is never processed again.
 */
package com.renratec.villagerpatrols.worldevent;

import com.renratec.villagerpatrols.compat.SlimPatchCompat;
import com.renratec.villagerpatrols.entity.CampingSeatEntity;
import com.renratec.villagerpatrols.entity.FemaleVillagerEntity;
import com.renratec.villagerpatrols.entity.MaleVillagerEntity;
import com.renratec.villagerpatrols.network.MinerPoseNetworking;
import com.renratec.villagerpatrols.network.PrisonerPoseNetworking;

import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.animal.camel.Camel;
import net.minecraft.world.entity.animal.horse.Horse;
import net.minecraft.world.entity.npc.Villager;

public final class EventVillagerDetachHandler {
    private static final String TAG_EVENT_ENTITY = "villagerpatrols_event_entity";
    private static final String TAG_EVENT_SPAWN_TIME = "villagerpatrols_event_spawn_time";
    private static final String TAG_GROUP_ID = "villagerpatrols_group_id";
    private static final String TAG_GROUP_TYPE = "villagerpatrols_group_type";
    private static final String TAG_GROUP_ROLE = "villagerpatrols_group_role";
    private static final String TAG_EVENT_DETACHED = "villagerpatrols_event_detached";
    private static final String TAG_BARD_NEXT_MOVE_TICK = "villagerpatrols_bard_next_move_tick";
    private static final String LONE_DESERT_GROUP_TYPE = "lone_desert_traveler_world_event";

    /**
     * A mob is detached only if its group-type tag exactly equals one of these strings.
     */
    private static final Set<String> DETACHABLE_GROUP_TYPES = Set.of(
            "camping_villagers_world_event",
            "bard_world_event",
            "healer_world_event",
            "fishing_villager_world_event",
            "villager_miner_world_event",
            "shepherd_moving_animals_world_event",
            "wandering_trader_meeting_world_event",
            "evil_knight_prisoners_world_event",
            "traveler_group_world_event",
            "armed_traveler_group_world_event",
            "traveler_family_world_event",
            "mounted_villager_world_event",
            "mounted_camel_villager_world_event",
            "lone_ice_traveler_world_event",
            "lone_desert_traveler_world_event"
    );

    private EventVillagerDetachHandler() {
    }

    public static void tick(Mob mob) {
        if (!(mob.level() instanceof ServerLevel level)) {
            return;
        }
        // The handler does nothing unless SlimPatchCompat.isLoaded() is true.
        if (!SlimPatchCompat.isLoaded()) {
            return;
        }
        // The detached flag is checked first, so once a villager is converted every later tick
        // returns here.
        if (mob.getPersistentData().getBoolean(TAG_EVENT_DETACHED)) {
            return;
        }
        if (!(mob instanceof Villager)) {
            return;
        }
        if (!isDetachCandidate(mob)) {
            return;
        }
        // The actual trigger is the follow or stay state reported by SlimPatchCompat. All earlier
        // checks only filter candidates.
        if (!SlimPatchCompat.isFollowingOrStaying(mob)) {
            return;
        }

        detach(level, mob);
    }

    private static boolean isDetachCandidate(Mob mob) {
        CompoundTag data = mob.getPersistentData();
        // The event-entity flag is required in addition to a listed group type.
        if (!data.getBoolean(TAG_EVENT_ENTITY)) {
            return false;
        }

        return DETACHABLE_GROUP_TYPES.contains(data.getString(TAG_GROUP_TYPE));
    }

    private static void detach(ServerLevel level, Mob mob) {
        CompoundTag data = mob.getPersistentData();
        // Event state is cleared before the group tags are removed. The mount and seat steps also
        // dismount the villager.
        clearMinerState(level, mob, data);
        clearAnchorState(data);
        clearPrisonerState(mob, data);
        clearMountedState(mob, data);
        clearCampingSeat(mob);

        mob.getNavigation().stop();
        mob.setTarget(null);

        if (mob instanceof Villager villager) {
            // Erasing the walk target and its unreachable timestamp keeps the brain from resuming
            // a walk toward an event destination.
            villager.getBrain().eraseMemory(MemoryModuleType.WALK_TARGET);
            villager.getBrain().eraseMemory(MemoryModuleType.CANT_REACH_WALK_TARGET_SINCE);
            if (villager.isSleeping()) {
                villager.stopSleeping();
            }
        }

        data.remove(TAG_EVENT_ENTITY);
        data.remove(TAG_EVENT_SPAWN_TIME);
        data.remove(TAG_GROUP_ID);
        data.remove(TAG_GROUP_TYPE);
        data.remove(TAG_GROUP_ROLE);
        // Persistence keeps the converted villager from despawning.
        data.putBoolean(TAG_EVENT_DETACHED, true);
        mob.setPersistenceRequired();
    }

    private static void clearMinerState(ServerLevel level, Mob mob, CompoundTag data) {
        // The crack overlay can only be cleared when all three target coordinates exist. Passing
        // -1 for the mob's id removes the break progress shown on that block.
        if (data.contains("villagerpatrols_miner_target_x")
                && data.contains("villagerpatrols_miner_target_y")
                && data.contains("villagerpatrols_miner_target_z")) {
            level.destroyBlockProgress(
                    mob.getId(),
                    new BlockPos(
                            data.getInt("villagerpatrols_miner_target_x"),
                            data.getInt("villagerpatrols_miner_target_y"),
                            data.getInt("villagerpatrols_miner_target_z")
                    ),
                    -1
            );
        }
        // The mining pose is switched off whether or not a target was stored.
        MinerPoseNetworking.setMiningActive(mob, false);
        data.remove("villagerpatrols_miner_anchor_x");
        data.remove("villagerpatrols_miner_anchor_y");
        data.remove("villagerpatrols_miner_anchor_z");
        data.remove("villagerpatrols_miner_target_x");
        data.remove("villagerpatrols_miner_target_y");
        data.remove("villagerpatrols_miner_target_z");
        data.remove("villagerpatrols_miner_blocks_broken");
        data.remove("villagerpatrols_miner_swings_on_target");
        data.remove("villagerpatrols_miner_next_swing_at");
    }

    private static void clearAnchorState(CompoundTag data) {
        // Keys from several event types are removed regardless of which event spawned the
        // villager. Removing a key that is absent leaves the tag unchanged.
        data.remove("villagerpatrols_fishing_anchor_x");
        data.remove("villagerpatrols_fishing_anchor_y");
        data.remove("villagerpatrols_fishing_anchor_z");
        data.remove("villagerpatrols_bard_anchor_x");
        data.remove("villagerpatrols_bard_anchor_y");
        data.remove("villagerpatrols_bard_anchor_z");
        data.remove("villagerpatrols_bard_walking");
        data.remove(TAG_BARD_NEXT_MOVE_TICK);
        data.remove("villagerpatrols_campfire_x");
        data.remove("villagerpatrols_campfire_y");
        data.remove("villagerpatrols_campfire_z");
        data.remove("villagerpatrols_meeting_trader_uuid");
        data.remove("villagerpatrols_meeting_anchor_x");
        data.remove("villagerpatrols_meeting_anchor_y");
        data.remove("villagerpatrols_meeting_anchor_z");
    }

    private static void clearPrisonerState(Mob mob, CompoundTag data) {
        // Only a restrained villager is changed. The flag is written as false, the entity field is
        // updated, and clients are synced.
        if (!data.getBoolean("villagerpatrols_prisoner_restrained")) {
            return;
        }
        data.putBoolean("villagerpatrols_prisoner_restrained", false);
        if (mob instanceof MaleVillagerEntity maleVillager) {
            maleVillager.setPrisonerRestrained(false);
        } else if (mob instanceof FemaleVillagerEntity femaleVillager) {
            femaleVillager.setPrisonerRestrained(false);
        }
        PrisonerPoseNetworking.syncPrisonerState(mob, false);
    }

    private static void clearMountedState(Mob mob, CompoundTag data) {
        // The horse UUID key is always removed. Dismounting happens only from a horse or camel,
        // and camping seats are handled separately.
        data.remove("villagerpatrols_mounted_horse_uuid");
        Entity vehicle = mob.getVehicle();
        if (vehicle instanceof Horse || vehicle instanceof Camel) {
            mob.stopRiding();
        }
    }

    private static void clearCampingSeat(Mob mob) {
        Entity vehicle = mob.getVehicle();
        if (vehicle instanceof CampingSeatEntity seat) {
            // The seat is discarded after dismounting, so no empty seat entity is left behind.
            mob.stopRiding();
            seat.discard();
        }
    }
}
