/*
 * Describes a skirmish between a band of villagers and a band of orcs as a set of overrides on
 * AbstractSkirmish. Fixed constants answer its tuning queries, canUseBiome limits placement to
 * orc-skirmish biomes, and the two build methods each return one spawn definition per member.
 * Every spawned mob then passes through prepareSpawnedEntity, which arms and reskins only the mobs
 * that EventVillagerSkins accepts. The class holds no mutable state, so each side's size is rolled
 * independently on every call.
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
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;

public final class VillagerOrcSkirmish extends AbstractSkirmish {
    private static final String GROUP_TYPE = "villager_orc_skirmish";
    /**
     * Returned unchanged by selectionWeight; the other skirmishes in this package use 10, 15 and
     * 4.
     */
    private static final int SELECTION_WEIGHT = 6;
    private static final int MIN_PLAYER_DISTANCE = 32;
    private static final int MAX_PLAYER_DISTANCE = 64;
    /**
     * The villager side is rolled between 10 and 15 members, while the orc side is rolled between
     * 8 and 10, so the ranges only overlap at 10.
     */
    private static final int MIN_VILLAGER_SIDE_SIZE = 10;
    private static final int MAX_VILLAGER_SIDE_SIZE = 15;
    private static final int MIN_ORC_SIDE_SIZE = 8;
    private static final int MAX_ORC_SIDE_SIZE = 10;
    private static final int MIN_SIDE_SEPARATION = 14;
    private static final int MAX_SIDE_SEPARATION = 24;
    private static final int SIDE_CLUSTER_RADIUS = 10;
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
        // The loop compares against the list size, so exactly totalMembers definitions come back,
        // and resolveRandomVillagerType is called once per member rather than once per side.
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
        // The orc type is read from the mod's registry supplier with get() on every iteration, and
        // every orc entry carries the same tag.
        int totalMembers = randomBetween(level, MIN_ORC_SIDE_SIZE, MAX_ORC_SIDE_SIZE);
        List<EntitySpawnDefinition> definitions = new ArrayList<>();
        while (definitions.size() < totalMembers) {
            definitions.add(new EntitySpawnDefinition(ModEntities.ORC.get(), "orc_fighter"));
        }
        return definitions;
    }

    @Override
    protected void prepareSpawnedEntity(ServerLevel level, Mob entity, SpawnPlacement placement, String groupId) {
        // Only entities this check accepts get a weapon and the orc-skirmish skin, with the weapon
        // equipped before the skin is applied; anything the check rejects leaves this hook
        // unchanged.
        if (EventVillagerSkins.canApplyTo(entity)) {
            VillagerIllagerSkirmishEquipment.equipRandomWeapon(entity);
            EventVillagerSkins.applyOrcSkirmishSkin(entity);
        }
    }
}
