/*
 * A skirmish that pits a band of knights against a horde of vanilla zombies, offered only at
 * night. It hands its fixed tuning values to the shared skirmish code through the overridden
 * accessors. It builds the two spawn lists from randomly sized sides.
 */
package com.renratec.villagerpatrols.skirmish;

import com.renratec.villagerpatrols.ModEntities;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;

public final class KnightZombieSkirmish extends AbstractSkirmish {
    private static final String GROUP_TYPE = "knight_zombie_skirmish";
    private static final int SELECTION_WEIGHT = 12;
    private static final int MIN_PLAYER_DISTANCE = 32;
    private static final int MAX_PLAYER_DISTANCE = 64;
    private static final int MIN_KNIGHT_SIDE_SIZE = 5;
    private static final int MAX_KNIGHT_SIDE_SIZE = 8;
    private static final int MIN_ZOMBIE_SIDE_SIZE = 12;
    private static final int MAX_ZOMBIE_SIDE_SIZE = 18;
    private static final float LEADER_CHANCE = 0.35F;
    private static final int MIN_SIDE_SEPARATION = 14;
    private static final int MAX_SIDE_SEPARATION = 24;
    private static final int SIDE_CLUSTER_RADIUS = 10;
    private static final int PROXIMITY_RADIUS = 192;
    /**
     * This zero is passed by SkirmishManager to isCloseToVillage as the section radius, so only
     * the center's own section is tested. The villager skirmishes use 2 here.
     */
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
    protected boolean canStart(ServerLevel level) {
        // SkirmishManager filters skirmishes on canStart before its weighted pick, so in daytime
        // this type is never chosen.
        return level.isNight();
    }

    @Override
    protected boolean canUseBiome(ServerLevel level, BlockPos pos) {
        return canUseCommonSkirmishBiome(level, pos);
    }

    @Override
    protected List<EntitySpawnDefinition> buildFriendlySide(ServerLevel level) {
        int totalMembers = randomBetween(level, MIN_KNIGHT_SIDE_SIZE, MAX_KNIGHT_SIDE_SIZE);
        List<EntitySpawnDefinition> definitions = new ArrayList<>();

        // The leader takes one of the totalMembers slots rather than adding to them. For example,
        // a side of 5 with a leader spawns 1 leader and 4 others.
        if (level.random.nextFloat() < LEADER_CHANCE) {
            definitions.add(new EntitySpawnDefinition(ModEntities.KNIGHT_LEADER.get(), "leader"));
        }

        // Each remaining slot is a coin flip between a shield knight and a plain knight, so the
        // mix varies from one side to the next.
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
    protected List<EntitySpawnDefinition> buildEnemySide(ServerLevel level) {
        int totalMembers = randomBetween(level, MIN_ZOMBIE_SIDE_SIZE, MAX_ZOMBIE_SIDE_SIZE);
        List<EntitySpawnDefinition> definitions = new ArrayList<>();

        // Every enemy slot is the same vanilla zombie type, so only the count varies.
        while (definitions.size() < totalMembers) {
            definitions.add(new EntitySpawnDefinition(EntityType.ZOMBIE, "zombie"));
        }

        return definitions;
    }
}
