/*
 * Defines a skirmish in which a band of evil knights faces a band of orcs. It supplies fixed
 * tuning values and two spawn lists to AbstractSkirmish. Placement is limited by the orc-specific
 * biome check rather than the common one. The base class reads the numbers through the getters,
 * and the build methods roll fresh sizes and member types from the level's random source on each
 * call.
 */
package com.renratec.villagerpatrols.skirmish;

import com.renratec.villagerpatrols.ModEntities;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;

public final class EvilKnightOrcSkirmish extends AbstractSkirmish {
    private static final String GROUP_TYPE = "evil_knight_orc_skirmish";
    /**
     * Only the side sizes and LEADER_CHANCE are used here, by the build methods. The other
     * constants leave the class unchanged through their getters. This type returns a village value
     * of 5 and a cluster radius of 5.
     */
    private static final int SELECTION_WEIGHT = 10;
    private static final int MIN_PLAYER_DISTANCE = 32;
    private static final int MAX_PLAYER_DISTANCE = 64;
    private static final int MIN_EVIL_KNIGHT_SIDE_SIZE = 12;
    private static final int MAX_EVIL_KNIGHT_SIDE_SIZE = 15;
    private static final int MIN_ORC_SIDE_SIZE = 8;
    private static final int MAX_ORC_SIDE_SIZE = 12;
    private static final float LEADER_CHANCE = 0.30F;
    private static final int MIN_SIDE_SEPARATION = 14;
    private static final int MAX_SIDE_SEPARATION = 24;
    private static final int SIDE_CLUSTER_RADIUS = 5;
    private static final int PROXIMITY_RADIUS = 192;
    private static final int VILLAGE_RADIUS_SECTIONS = 5;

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
    int minSideSeparation() {
        return MIN_SIDE_SEPARATION;
    }

    @Override
    int maxSideSeparation() {
        return MAX_SIDE_SEPARATION;
    }

    @Override
    int sideClusterRadius() {
        return SIDE_CLUSTER_RADIUS;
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
    protected boolean canUseBiome(final ServerLevel level, final BlockPos pos) {
        return canUseOrcSkirmishBiome(level, pos);
    }

    @Override
    protected List<EntitySpawnDefinition> buildFriendlySide(final ServerLevel level) {
        // The size is rolled from the 12 to 15 bounds, and that number caps the list even when a
        // leader is present.
        final int totalMembers = randomBetween(level, MIN_EVIL_KNIGHT_SIDE_SIZE, MAX_EVIL_KNIGHT_SIDE_SIZE);
        final List<EntitySpawnDefinition> definitions = new ArrayList<>();
        // The leader roll happens before the loop, so a leader replaces one regular knight. For
        // example, a total of 14 with a leader gives 1 leader and 13 shield or plain knights.
        if (level.random.nextFloat() < LEADER_CHANCE) {
            definitions.add(new EntitySpawnDefinition(ModEntities.EVIL_KNIGHT_LEADER.get(), "evil_knight_fighter"));
        }
        // Each open slot is a 50/50 pick between the shield variant and the plain evil knight. All
        // members share the "evil_knight_fighter" tag.
        while (definitions.size() < totalMembers) {
            if (level.random.nextBoolean()) {
                definitions.add(new EntitySpawnDefinition(ModEntities.EVIL_KNIGHT_SHIELD.get(), "evil_knight_fighter"));
            } else {
                definitions.add(new EntitySpawnDefinition(ModEntities.EVIL_KNIGHT.get(), "evil_knight_fighter"));
            }
        }
        return definitions;
    }

    @Override
    protected List<EntitySpawnDefinition> buildEnemySide(final ServerLevel level) {
        // Orcs get no leader and no variants. The list is simply totalMembers orc definitions
        // tagged "orc_fighter".
        final int totalMembers = randomBetween(level, MIN_ORC_SIDE_SIZE, MAX_ORC_SIDE_SIZE);
        final List<EntitySpawnDefinition> definitions = new ArrayList<>();
        while (definitions.size() < totalMembers) {
            definitions.add(new EntitySpawnDefinition(ModEntities.ORC.get(), "orc_fighter"));
        }
        return definitions;
    }
}
