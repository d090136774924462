/*
 * Describes a skirmish of wizards against evil wizards in which both sides are usually the same
 * size. buildFriendlySide rolls that size and stores it in pendingSideSize, and buildEnemySide
 * reads it and resets it, so equal sides rely on the friendly build running first. Friendly
 * members are male or female wizards on a coin flip, and the enemy side is made only of evil
 * wizards. canUseBiome uses the shared common-biome check.
 */
package com.renratec.villagerpatrols.skirmish;

import com.renratec.villagerpatrols.ModEntities;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;

public final class WizardEvilWizardSkirmish extends AbstractSkirmish {
    private static final String GROUP_TYPE = "wizard_evil_wizard_skirmish";
    private static final int SELECTION_WEIGHT = 4;
    private static final int MIN_PLAYER_DISTANCE = 32;
    private static final int MAX_PLAYER_DISTANCE = 64;
    /**
     * A single range serves both sides, because the enemy side normally copies the friendly roll
     * rather than rolling its own.
     */
    private static final int MIN_SIDE_SIZE = 5;
    private static final int MAX_SIDE_SIZE = 7;
    private static final int MIN_SIDE_SEPARATION = 14;
    private static final int MAX_SIDE_SEPARATION = 24;
    /**
     * Smaller than the 10 used by the three villager skirmishes in this package.
     */
    private static final int SIDE_CLUSTER_RADIUS = 6;
    private static final int PROXIMITY_RADIUS = 192;
    private static final int VILLAGE_RADIUS_SECTIONS = 4;

    // Size rolled for the friendly side, reused once so the enemy side matches it
    private int pendingSideSize;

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
        // Stored before the list is built so the following buildEnemySide can reuse it; for
        // example, a roll of 6 gives six wizards here and later six evil wizards.
        pendingSideSize = randomBetween(level, MIN_SIDE_SIZE, MAX_SIDE_SIZE);
        List<EntitySpawnDefinition> definitions = new ArrayList<>();
        while (definitions.size() < pendingSideSize) {
            definitions.add(new EntitySpawnDefinition(selectWizardType(level), "wizard_fighter"));
        }
        return definitions;
    }

    @Override
    protected List<EntitySpawnDefinition> buildEnemySide(ServerLevel level) {
        // A value of 0 means no friendly size is waiting, for example when buildEnemySide runs
        // first or twice in a row, and a fresh independent size is rolled instead. Clearing it
        // afterwards lets each stored size serve only one enemy build.
        int totalMembers = pendingSideSize > 0 ? pendingSideSize : randomBetween(level, MIN_SIDE_SIZE, MAX_SIDE_SIZE);
        pendingSideSize = 0;
        List<EntitySpawnDefinition> definitions = new ArrayList<>();
        while (definitions.size() < totalMembers) {
            definitions.add(new EntitySpawnDefinition(ModEntities.EVIL_WIZARD.get(), "evil_wizard_fighter"));
        }
        return definitions;
    }

    private EntityType<? extends Mob> selectWizardType(ServerLevel level) {
        // An even coin flip from the level's random source for each member, so a side of five may
        // hold any mix of male and female wizards.
        return level.random.nextBoolean() ? ModEntities.MALE_WIZARD.get() : ModEntities.FEMALE_WIZARD.get();
    }
}
