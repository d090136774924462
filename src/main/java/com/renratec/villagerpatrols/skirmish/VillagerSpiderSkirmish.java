/*
 * Describes a skirmish in which a small villager band faces a larger pack of vanilla spiders,
 * expressed as overrides on AbstractSkirmish. Constants answer the tuning queries, canUseBiome
 * defers to the shared common-biome check, and the build methods return one spawn definition per
 * member. prepareSpawnedEntity gives weapons only to the mod's male and female villager entities,
 * leaving spiders as spawned, and applies no skin. No instance state is kept between calls.
 */
package com.renratec.villagerpatrols.skirmish;

import com.renratec.villagerpatrols.compat.SlimPatchCompat;
import com.renratec.villagerpatrols.entity.FemaleVillagerEntity;
import com.renratec.villagerpatrols.entity.MaleVillagerEntity;
import com.renratec.villagerpatrols.entity.VillagerIllagerSkirmishEquipment;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;

public final class VillagerSpiderSkirmish extends AbstractSkirmish {
    private static final String GROUP_TYPE = "villager_spider_skirmish";
    /**
     * Returned unchanged by selectionWeight; it sits between the orc skirmish's 6 and the zombie
     * skirmish's 15.
     */
    private static final int SELECTION_WEIGHT = 10;
    private static final int MIN_PLAYER_DISTANCE = 32;
    private static final int MAX_PLAYER_DISTANCE = 64;
    /**
     * With 5 to 6 villagers against 8 to 12 spiders, the villagers are outnumbered on every
     * possible roll.
     */
    private static final int MIN_VILLAGER_SIDE_SIZE = 5;
    private static final int MAX_VILLAGER_SIDE_SIZE = 6;
    private static final int MIN_SPIDER_SIDE_SIZE = 8;
    private static final int MAX_SPIDER_SIDE_SIZE = 12;
    private static final int MIN_SIDE_SEPARATION = 14;
    private static final int MAX_SIDE_SEPARATION = 24;
    private static final int SIDE_CLUSTER_RADIUS = 10;
    private static final int PROXIMITY_RADIUS = 192;
    /**
     * Half the value of 4 used by the orc and wizard skirmishes; passed straight through
     * villageAvoidanceRadiusSections.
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
        // The size is rolled once, then the loop adds entries until the list reaches it, resolving
        // a fresh villager type for each member.
        int totalMembers = randomBetween(level, MIN_VILLAGER_SIDE_SIZE, MAX_VILLAGER_SIDE_SIZE);
        List<EntitySpawnDefinition> definitions = new ArrayList<>();
        while (definitions.size() < totalMembers) {
            definitions.add(new EntitySpawnDefinition(
                    SlimPatchCompat.resolveRandomVillagerType(level),
                    "villager_fighter"
            ));
        }
        return definitions;
    }

    @Override
    protected List<EntitySpawnDefinition> buildEnemySide(ServerLevel level) {
        // All enemy entries use the vanilla spider type and the same tag, so the list differs only
        // in its length.
        int totalMembers = randomBetween(level, MIN_SPIDER_SIDE_SIZE, MAX_SPIDER_SIDE_SIZE);
        List<EntitySpawnDefinition> definitions = new ArrayList<>();
        while (definitions.size() < totalMembers) {
            definitions.add(new EntitySpawnDefinition(EntityType.SPIDER, "spider"));
        }
        return definitions;
    }

    @Override
    protected void prepareSpawnedEntity(ServerLevel level, Mob entity, SpawnPlacement placement, String groupId) {
        // Villagers are recognised here by concrete class, not through EventVillagerSkins; a type
        // resolved by SlimPatchCompat that is neither of these two classes spawns without a
        // weapon.
        if (entity instanceof MaleVillagerEntity || entity instanceof FemaleVillagerEntity) {
            VillagerIllagerSkirmishEquipment.equipRandomWeapon(entity);
        }
    }
}
