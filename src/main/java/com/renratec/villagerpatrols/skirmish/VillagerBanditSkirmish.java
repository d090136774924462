/*
 * Supplies tuning values and spawn lists for a fight between villager fighters and bandits. It
 * adds a post-spawn hook that arms and reskins entities. canStart is not overridden, so the
 * time-of-day gate comes from the shared skirmish code. Each villager slot asks SlimPatchCompat
 * for a type, while every bandit slot uses the single bandit type. After spawning,
 * prepareSpawnedEntity gives each entity that accepts event villager skins a random weapon and the
 * bandit skirmish skin.
 */
package com.renratec.villagerpatrols.skirmish;

import com.renratec.villagerpatrols.ModEntities;
import com.renratec.villagerpatrols.compat.SlimPatchCompat;
import com.renratec.villagerpatrols.entity.EventVillagerSkins;
import com.renratec.villagerpatrols.entity.VillagerIllagerSkirmishEquipment;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Mob;

/**
 * Villagers vs Bandits skirmish.
 */
public final class VillagerBanditSkirmish extends AbstractSkirmish {
    private static final String GROUP_TYPE = "villager_bandit_skirmish";
    private static final int SELECTION_WEIGHT = 6;
    private static final int MIN_PLAYER_DISTANCE = 32;
    private static final int MAX_PLAYER_DISTANCE = 64;
    private static final int MIN_VILLAGER_SIDE_SIZE = 10;
    private static final int MAX_VILLAGER_SIDE_SIZE = 15;
    private static final int MIN_BANDIT_SIDE_SIZE = 8;
    private static final int MAX_BANDIT_SIDE_SIZE = 12;
    private static final int MIN_SIDE_SEPARATION = 14;
    private static final int MAX_SIDE_SEPARATION = 24;
    private static final int SIDE_CLUSTER_RADIUS = 10;
    private static final int PROXIMITY_RADIUS = 192;
    /**
     * A section radius of 2 is passed to isCloseToVillage, a wider avoidance than the zero used by
     * the knight–zombie skirmish.
     */
    private static final int VILLAGE_RADIUS_SECTIONS = 2;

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
        int totalMembers = randomBetween(level, MIN_VILLAGER_SIDE_SIZE, MAX_VILLAGER_SIDE_SIZE);
        List<EntitySpawnDefinition> definitions = new ArrayList<>();

        while (definitions.size() < totalMembers) {
            // The villager type is resolved again for every slot, so one side can mix whatever
            // types the compat layer returns.
            definitions.add(new EntitySpawnDefinition(SlimPatchCompat.resolveRandomVillagerType(level), "villager_fighter"));
        }

        return definitions;
    }

    @Override
    protected List<EntitySpawnDefinition> buildEnemySide(ServerLevel level) {
        int totalMembers = randomBetween(level, MIN_BANDIT_SIDE_SIZE, MAX_BANDIT_SIDE_SIZE);
        List<EntitySpawnDefinition> definitions = new ArrayList<>();

        while (definitions.size() < totalMembers) {
            // All bandit slots share one entity type, so the side's make-up varies only in count.
            definitions.add(new EntitySpawnDefinition(ModEntities.BANDIT.get(), "bandit_fighter"));
        }

        return definitions;
    }

    @Override
    protected void prepareSpawnedEntity(
            ServerLevel level,
            Mob entity,
            SpawnPlacement placement,
            String groupId
    ) {
        // Placement and group id are not used here; whether an entity is changed rests on
        // canApplyTo alone.
        if (!EventVillagerSkins.canApplyTo(entity)) {
            return;
        }

        // Only entities that accept event villager skins get a weapon and the bandit skirmish skin.
        VillagerIllagerSkirmishEquipment.equipRandomWeapon(entity);
        EventVillagerSkins.applyBanditSkirmishSkin(entity);
    }
}
