package com.renratec.villagerpatrols.skirmish;

import com.renratec.villagerpatrols.ModEntities;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;

/**
 * Evil knights as the friendly side against dwarves as the enemy side. Only biomes outside the
 * no_common_skirmishes tag can hold members.
 */
public final class EvilKnightDwarfSkirmish extends AbstractSkirmish {
    private static final String GROUP_TYPE = "evil_knight_dwarf_skirmish";
    private static final int SELECTION_WEIGHT = 8;
    private static final int MIN_PLAYER_DISTANCE = 32;
    private static final int MAX_PLAYER_DISTANCE = 64;
    private static final int MIN_EVIL_KNIGHT_SIDE_SIZE = 10;
    private static final int MAX_EVIL_KNIGHT_SIDE_SIZE = 14;
    private static final int MIN_DWARF_SIDE_SIZE = 8;
    private static final int MAX_DWARF_SIDE_SIZE = 12;
    /**
     * Chance per plan that the knight side includes one leader.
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
    protected boolean canUseBiome(ServerLevel level, BlockPos pos) {
        return canUseCommonSkirmishBiome(level, pos);
    }

    @Override
    protected List<EntitySpawnDefinition> buildFriendlySide(ServerLevel level) {
        int totalMembers = randomBetween(level, MIN_EVIL_KNIGHT_SIDE_SIZE, MAX_EVIL_KNIGHT_SIDE_SIZE);
        List<EntitySpawnDefinition> definitions = new ArrayList<>();
        // The leader counts toward totalMembers, so the side stays at 10 to 14 either way. Because
        // it is first in the list, it is placed first and gets first choice of spot.
        if (level.random.nextFloat() < LEADER_CHANCE) {
            definitions.add(new EntitySpawnDefinition(ModEntities.EVIL_KNIGHT_LEADER.get(), "evil_knight_fighter"));
        }
        while (definitions.size() < totalMembers) {
            // Each remaining knight is a shield knight or a plain knight with equal odds. Every
            // knight, leader included, shares the role "evil_knight_fighter".
            if (level.random.nextBoolean()) {
                definitions.add(new EntitySpawnDefinition(ModEntities.EVIL_KNIGHT_SHIELD.get(), "evil_knight_fighter"));
            } else {
                definitions.add(new EntitySpawnDefinition(ModEntities.EVIL_KNIGHT.get(), "evil_knight_fighter"));
            }
        }
        return definitions;
    }

    @Override
    protected List<EntitySpawnDefinition> buildEnemySide(ServerLevel level) {
        // Inclusive size, 8 to 12 dwarves, all with role "dwarf_fighter".
        int totalMembers = randomBetween(level, MIN_DWARF_SIDE_SIZE, MAX_DWARF_SIDE_SIZE);
        List<EntitySpawnDefinition> definitions = new ArrayList<>();
        while (definitions.size() < totalMembers) {
            definitions.add(new EntitySpawnDefinition(ModEntities.DWARF.get(), "dwarf_fighter"));
        }
        return definitions;
    }
}
