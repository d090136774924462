/*
 * Defines one skirmish type: a randomly sized band of evil knights against a band of elves. It
 * hands AbstractSkirmish fixed tuning numbers through the package-private getters and builds the
 * two spawn lists on request. Both build methods draw from the level's random source, so each call
 * can return a different roster.
 */
package com.renratec.villagerpatrols.skirmish;

import com.renratec.villagerpatrols.ModEntities;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;

public final class EvilKnightElfSkirmish extends AbstractSkirmish {
    private static final String GROUP_TYPE = "evil_knight_elf_skirmish";
    /**
     * Only the side-size bounds and LEADER_CHANCE are read inside this class, by the two build
     * methods. The weight, distance, separation, cluster, proximity and village values are passed
     * out unchanged by their matching getters.
     */
    private static final int SELECTION_WEIGHT = 8;
    private static final int MIN_PLAYER_DISTANCE = 32;
    private static final int MAX_PLAYER_DISTANCE = 64;
    private static final int MIN_EVIL_KNIGHT_SIDE_SIZE = 10;
    private static final int MAX_EVIL_KNIGHT_SIDE_SIZE = 14;
    private static final int MIN_ELF_SIDE_SIZE = 8;
    private static final int MAX_ELF_SIDE_SIZE = 12;
    /**
     * The value is compared against nextFloat, so roughly 30% of evil knight sides get a leader.
     */
    private static final float LEADER_CHANCE = 0.30F;
    private static final int MIN_SIDE_SEPARATION = 14;
    private static final int MAX_SIDE_SEPARATION = 24;
    private static final int SIDE_CLUSTER_RADIUS = 6;
    private static final int PROXIMITY_RADIUS = 192;
    private static final int VILLAGE_RADIUS_SECTIONS = 4;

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
        // The rolled size caps the whole list, and the optional leader counts toward it.
        final int totalMembers = randomBetween(level, MIN_EVIL_KNIGHT_SIDE_SIZE, MAX_EVIL_KNIGHT_SIDE_SIZE);
        final List<EntitySpawnDefinition> definitions = new ArrayList<>();
        // When rolled, the leader is added first and fills one of the totalMembers slots rather
        // than adding to them. For example, a total of 12 with a leader gives 1 leader and 11
        // knights.
        if (level.random.nextFloat() < LEADER_CHANCE) {
            definitions.add(new EntitySpawnDefinition(ModEntities.EVIL_KNIGHT_LEADER.get(), "evil_knight_fighter"));
        }
        // Each remaining slot is a coin flip between the shield variant and the plain evil knight.
        // Every member, leader included, carries the same "evil_knight_fighter" tag.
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
        // The elf side has no leader roll and no variants. It is totalMembers identical elf
        // definitions, each tagged "elf_fighter".
        final int totalMembers = randomBetween(level, MIN_ELF_SIDE_SIZE, MAX_ELF_SIDE_SIZE);
        final List<EntitySpawnDefinition> definitions = new ArrayList<>();
        while (definitions.size() < totalMembers) {
            definitions.add(new EntitySpawnDefinition(ModEntities.ELF.get(), "elf_fighter"));
        }
        return definitions;
    }
}
