/*
 * Defines a mirrored skirmish in which knights and evil knights fight with equal size bounds of 12
 * to 15 per side. Each build method makes its own leader roll and shield-or-soldier coin flips, so
 * the two sides can differ in size and makeup on any call. Unlike the single-tag rosters
 * elsewhere, members here are tagged by role: "leader", "shield" or "soldier". The remaining
 * tuning values reach AbstractSkirmish through the getters.
 */
package com.renratec.villagerpatrols.skirmish;

import com.renratec.villagerpatrols.ModEntities;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;

public final class KnightEvilKnightSkirmish extends AbstractSkirmish {
    private static final String GROUP_TYPE = "knight_evil_knight_skirmish";
    /**
     * With 15, this returns the largest selection weight of the skirmish types shown. Like the
     * other non-size constants, it is used only by its getter.
     */
    private static final int SELECTION_WEIGHT = 15;
    private static final int MIN_PLAYER_DISTANCE = 32;
    private static final int MAX_PLAYER_DISTANCE = 64;
    private static final int MIN_KNIGHT_SIDE_SIZE = 12;
    private static final int MAX_KNIGHT_SIDE_SIZE = 15;
    private static final int MIN_EVIL_KNIGHT_SIDE_SIZE = 12;
    private static final int MAX_EVIL_KNIGHT_SIDE_SIZE = 15;
    private static final float LEADER_CHANCE = 0.30F;
    private static final int MIN_SIDE_SEPARATION = 14;
    private static final int MAX_SIDE_SEPARATION = 24;
    private static final int SIDE_CLUSTER_RADIUS = 5;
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
        // The rolled size bounds the list, and a leader, if present, fills one of those slots.
        final int totalMembers = randomBetween(level, MIN_KNIGHT_SIDE_SIZE, MAX_KNIGHT_SIDE_SIZE);
        final List<EntitySpawnDefinition> definitions = new ArrayList<>();
        // This roll is separate from the enemy side's, so both, one or neither side may start with
        // a leader, each with about a 30% chance.
        if (level.random.nextFloat() < LEADER_CHANCE) {
            definitions.add(new EntitySpawnDefinition(ModEntities.KNIGHT_LEADER.get(), "leader"));
        }
        // Each free slot flips between a shield knight tagged "shield" and a plain knight tagged
        // "soldier". The role tag follows the chosen entity type.
        while (definitions.size() < totalMembers) {
            if (level.random.nextBoolean()) {
                definitions.add(new EntitySpawnDefinition(ModEntities.KNIGHT_SHIELD.get(), "shield"));
            } else {
                definitions.add(new EntitySpawnDefinition(ModEntities.KNIGHT.get(), "soldier"));
            }
        }
        return definitions;
    }

    @Override
    protected List<EntitySpawnDefinition> buildEnemySide(final ServerLevel level) {
        // The evil knight side repeats the friendly logic with its own entity types. It draws new
        // random values, so its size and leader outcome do not depend on the friendly side's.
        final int totalMembers = randomBetween(level, MIN_EVIL_KNIGHT_SIDE_SIZE, MAX_EVIL_KNIGHT_SIDE_SIZE);
        final List<EntitySpawnDefinition> definitions = new ArrayList<>();
        if (level.random.nextFloat() < LEADER_CHANCE) {
            // The leader is added before the fill loop, so a total of 12 with a leader yields 1
            // leader plus 11 shield or soldier members.
            definitions.add(new EntitySpawnDefinition(ModEntities.EVIL_KNIGHT_LEADER.get(), "leader"));
        }
        while (definitions.size() < totalMembers) {
            if (level.random.nextBoolean()) {
                definitions.add(new EntitySpawnDefinition(ModEntities.EVIL_KNIGHT_SHIELD.get(), "shield"));
            } else {
                definitions.add(new EntitySpawnDefinition(ModEntities.EVIL_KNIGHT.get(), "soldier"));
            }
        }
        return definitions;
    }
}
