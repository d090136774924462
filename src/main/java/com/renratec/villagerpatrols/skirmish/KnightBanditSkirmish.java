/*
 * Defines a skirmish between knights and bandits. It passes constant tuning values to
 * AbstractSkirmish through the getters and builds one list of spawn definitions per side when
 * asked. It uses the common biome check. The knight side may open with a leader and then mixes
 * shield and plain knights. The bandit side is a uniform group whose size is rolled per call.
 */
package com.renratec.villagerpatrols.skirmish;

import com.renratec.villagerpatrols.ModEntities;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;

public final class KnightBanditSkirmish extends AbstractSkirmish {
    private static final String GROUP_TYPE = "knight_bandit_skirmish";
    /**
     * The side-size bounds and LEADER_CHANCE drive the build methods. Everything else is only
     * returned by a getter. The village value of 3 is the lowest of the skirmish types shown.
     */
    private static final int SELECTION_WEIGHT = 8;
    private static final int MIN_PLAYER_DISTANCE = 32;
    private static final int MAX_PLAYER_DISTANCE = 64;
    private static final int MIN_KNIGHT_SIDE_SIZE = 10;
    private static final int MAX_KNIGHT_SIDE_SIZE = 14;
    private static final int MIN_BANDIT_SIDE_SIZE = 8;
    private static final int MAX_BANDIT_SIDE_SIZE = 12;
    private static final float LEADER_CHANCE = 0.30F;
    private static final int MIN_SIDE_SEPARATION = 14;
    private static final int MAX_SIDE_SEPARATION = 24;
    private static final int SIDE_CLUSTER_RADIUS = 5;
    private static final int PROXIMITY_RADIUS = 192;
    private static final int VILLAGE_RADIUS_SECTIONS = 3;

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
        return canUseCommonSkirmishBiome(level, pos);
    }

    @Override
    protected List<EntitySpawnDefinition> buildFriendlySide(final ServerLevel level) {
        // The rolled count limits the whole knight list, leader included.
        final int totalMembers = randomBetween(level, MIN_KNIGHT_SIDE_SIZE, MAX_KNIGHT_SIDE_SIZE);
        final List<EntitySpawnDefinition> definitions = new ArrayList<>();
        // The leader is placed before the fill loop and uses up one slot of totalMembers. With a
        // total of 10, a leader leaves room for 9 others.
        if (level.random.nextFloat() < LEADER_CHANCE) {
            definitions.add(new EntitySpawnDefinition(ModEntities.KNIGHT_LEADER.get(), "knight_fighter"));
        }
        // Remaining slots are chosen by nextBoolean, so shield and plain knights come out about
        // evenly. Every knight, leader included, gets the "knight_fighter" tag.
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
        // Bandits have no leader chance and no variant mix. The list is totalMembers bandit
        // definitions, each tagged "bandit_fighter".
        final int totalMembers = randomBetween(level, MIN_BANDIT_SIDE_SIZE, MAX_BANDIT_SIDE_SIZE);
        final List<EntitySpawnDefinition> definitions = new ArrayList<>();
        while (definitions.size() < totalMembers) {
            definitions.add(new EntitySpawnDefinition(ModEntities.BANDIT.get(), "bandit_fighter"));
        }
        return definitions;
    }
}
