/*
 * Sets tuning values for a human witch world event that spawns one or two witches, with biome
 * choice delegated to an inherited witch-biome check.
 */
package com.renratec.villagerpatrols.worldevent;

import com.renratec.villagerpatrols.ModEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;

public final class HumanWitchWorldEvent extends AbstractWorldEvent {
    private static final String GROUP_TYPE = "human_witch_world_event";
    private static final String GROUP_ROLE = "witch";

    private static final int SELECTION_WEIGHT = 8;
    private static final int MIN_PLAYER_DISTANCE = 24;
    private static final int MAX_PLAYER_DISTANCE = 56;
    private static final int MIN_COUNT = 1;
    /**
     * The count range is 1 to 2, with a cluster radius of 4; the other events here fix their count
     * at 1.
     */
    private static final int MAX_COUNT = 2;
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
        return ModEntities.HUMAN_WITCH.get();
    }

    @Override
    protected String groupRole() {
        return GROUP_ROLE;
    }

    @Override
    protected boolean canUseBiome(ServerLevel level, BlockPos pos) {
        // canUseWitchWorldEventBiome is inherited. No definition builder or spawn preparation is
        // overridden, so the inherited defaults apply to this event.
        return canUseWitchWorldEventBiome(level, pos);
    }
}
