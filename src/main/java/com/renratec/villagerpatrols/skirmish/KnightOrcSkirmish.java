/*
 * Defines a skirmish between knights and orcs. It supplies constant tuning values and two
 * randomized spawn lists to AbstractSkirmish, and restricts placement with the orc biome check.
 * The knight list is rolled at 12 to 15 members, may start with a leader, and mixes shield and
 * plain knights. The orc list is a single-type group of 8 to 12.
 */
package com.renratec.villagerpatrols.skirmish;

import com.renratec.villagerpatrols.ModEntities;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;

public final class KnightOrcSkirmish extends AbstractSkirmish {
    private static final String GROUP_TYPE = "knight_orc_skirmish";
    /**
     * The side-size bounds and LEADER_CHANCE feed the build methods. The other constants are only
     * passed out through their getters, with 5 for both the cluster radius and the village value.
     */
    private static final int SELECTION_WEIGHT = 10;
    private static final int MIN_PLAYER_DISTANCE = 32;
    private static final int MAX_PLAYER_DISTANCE = 64;
    private static final int MIN_KNIGHT_SIDE_SIZE = 12;
    private static final int MAX_KNIGHT_SIDE_SIZE = 15;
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
        // The rolled size limits the full knight list, counting the leader.
        final int totalMembers = randomBetween(level, MIN_KNIGHT_SIDE_SIZE, MAX_KNIGHT_SIDE_SIZE);
        final List<EntitySpawnDefinition> definitions = new ArrayList<>();
        // A leader is rolled once, before the loop, and fills one slot. A total of 15 with a
        // leader gives 1 leader and 14 others.
        if (level.random.nextFloat() < LEADER_CHANCE) {
            definitions.add(new EntitySpawnDefinition(ModEntities.KNIGHT_LEADER.get(), "knight_fighter"));
        }
        // Remaining slots split about evenly between shield and plain knights via nextBoolean.
        // Every member carries the "knight_fighter" tag.
        while (definitions.size() < totalMembers) {
            if (level.random.nextBoolean()) {
                definitions.add(new EntitySpawnDefinition(ModEntities.KNIGHT_SHIELD.get(), "knight_fighter"));
            } else {
                definitions.add(new EntitySpawnDefinition(ModEntities.KNIGHT.get(), "knight_fighter"));
            }
        }
        return definitions;
    }

    @Override
    protected List<EntitySpawnDefinition> buildEnemySide(final ServerLevel level) {
        // Orcs have no leader or variant logic. The list is totalMembers orc definitions, each
        // tagged "orc_fighter".
        final int totalMembers = randomBetween(level, MIN_ORC_SIDE_SIZE, MAX_ORC_SIDE_SIZE);
        final List<EntitySpawnDefinition> definitions = new ArrayList<>();
        while (definitions.size() < totalMembers) {
            definitions.add(new EntitySpawnDefinition(ModEntities.ORC.get(), "orc_fighter"));
        }
        return definitions;
    }
}
