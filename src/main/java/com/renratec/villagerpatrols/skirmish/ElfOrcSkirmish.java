package com.renratec.villagerpatrols.skirmish;

import com.renratec.villagerpatrols.ModEntities;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;

/**
 * Elves as the friendly side against orcs as the enemy side. Only biomes outside the
 * no_orc_skirmishes tag can hold members.
 */
public final class ElfOrcSkirmish extends AbstractSkirmish {
    private static final String GROUP_TYPE = "elf_orc_skirmish";
    private static final int SELECTION_WEIGHT = 8;
    private static final int MIN_PLAYER_DISTANCE = 32;
    private static final int MAX_PLAYER_DISTANCE = 64;
    private static final int MIN_ELF_SIDE_SIZE = 8;
    private static final int MAX_ELF_SIDE_SIZE = 12;
    private static final int MIN_ORC_SIDE_SIZE = 7;
    private static final int MAX_ORC_SIDE_SIZE = 10;
    /**
     * Example: separation 14 at angle 0 puts each anchor 7 blocks from the center. With cluster
     * radius 6, members land at X offsets 1 to 13 and -13 to -1.
     */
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
        return canUseOrcSkirmishBiome(level, pos);
    }

    @Override
    protected List<EntitySpawnDefinition> buildFriendlySide(ServerLevel level) {
        // Inclusive size, 8 to 12 elves, all with role "elf_fighter". If any one cannot be placed,
        // the whole plan is dropped.
        int totalMembers = randomBetween(level, MIN_ELF_SIDE_SIZE, MAX_ELF_SIDE_SIZE);
        List<EntitySpawnDefinition> definitions = new ArrayList<>();
        while (definitions.size() < totalMembers) {
            definitions.add(new EntitySpawnDefinition(ModEntities.ELF.get(), "elf_fighter"));
        }
        return definitions;
    }

    @Override
    protected List<EntitySpawnDefinition> buildEnemySide(ServerLevel level) {
        // Inclusive size, 7 to 10 orcs, all with role "orc_fighter".
        int totalMembers = randomBetween(level, MIN_ORC_SIDE_SIZE, MAX_ORC_SIDE_SIZE);
        List<EntitySpawnDefinition> definitions = new ArrayList<>();
        while (definitions.size() < totalMembers) {
            definitions.add(new EntitySpawnDefinition(ModEntities.ORC.get(), "orc_fighter"));
        }
        return definitions;
    }
}
