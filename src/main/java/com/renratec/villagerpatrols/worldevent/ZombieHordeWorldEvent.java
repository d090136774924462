/*
 * Configures the shared world-event logic in AbstractWorldEvent for a zombie group tagged with the
 * role "zombie". It sets counts of 6 to 10, player distances of 24 to 56, a cluster radius of 6
 * and the common world-event biome rule. The manager uses the proximity and village radii to
 * reject centers, and blocks this type on Peaceful.
 */
package com.renratec.villagerpatrols.worldevent;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;

public final class ZombieHordeWorldEvent extends AbstractWorldEvent {
    private static final String GROUP_TYPE = "zombie_horde_world_event";
    private static final String GROUP_ROLE = "zombie";
    private static final int SELECTION_WEIGHT = 5;
    private static final int MIN_PLAYER_DISTANCE = 24;
    private static final int MAX_PLAYER_DISTANCE = 56;
    private static final int MIN_COUNT = 6;
    private static final int MAX_COUNT = 10;
    private static final int CLUSTER_RADIUS = 6;
    /**
     * hasNearbyWorldEvent turns this into a 320-block-wide search box, and any other zombie-horde
     * entity inside it rejects the candidate center.
     */
    private static final int PROXIMITY_RADIUS = 160;
    private static final int VILLAGE_RADIUS_SECTIONS = 1;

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
        // Passed to isCloseToVillage, so a center within 1 section of a village is rejected.
        return VILLAGE_RADIUS_SECTIONS;
    }

    @Override
    protected EntityType<? extends Mob> entityType() {
        return EntityType.ZOMBIE;
    }

    @Override
    protected String groupRole() {
        return GROUP_ROLE;
    }

    @Override
    protected boolean canUseBiome(final ServerLevel level, final BlockPos pos) {
        return canUseCommonWorldEventBiome(level, pos);
    }

    @Override
    protected boolean canStart(final ServerLevel level) {
        // Daytime draws of this event fail canStart and use up one of the manager's player
        // attempts.
        return level.isNight();
    }
}
