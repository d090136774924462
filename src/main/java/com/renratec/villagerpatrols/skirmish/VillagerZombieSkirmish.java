/*
 * Describes a night-only skirmish between a villager band and a larger zombie horde, expressed as
 * overrides on AbstractSkirmish. canStart allows it only while the level reports night, and
 * canUseBiome uses the shared common-biome check. The build methods return one spawn definition
 * per member for each side. prepareSpawnedEntity then arms only the mod's male and female villager
 * entities. No instance state is kept.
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

public final class VillagerZombieSkirmish extends AbstractSkirmish {
    private static final String GROUP_TYPE = "villager_zombie_skirmish";
    /**
     * The largest weight among the four skirmishes here; the orc, spider and wizard skirmishes use
     * 6, 10 and 4.
     */
    private static final int SELECTION_WEIGHT = 15;
    private static final int MIN_PLAYER_DISTANCE = 32;
    private static final int MAX_PLAYER_DISTANCE = 64;
    private static final int MIN_VILLAGER_SIDE_SIZE = 5;
    private static final int MAX_VILLAGER_SIDE_SIZE = 8;
    /**
     * Zombies are rolled between 10 and 15 against 5 to 8 villagers, so the villagers are
     * outnumbered on every possible roll.
     */
    private static final int MIN_ZOMBIE_SIDE_SIZE = 10;
    private static final int MAX_ZOMBIE_SIDE_SIZE = 15;
    private static final int MIN_SIDE_SEPARATION = 14;
    private static final int MAX_SIDE_SEPARATION = 24;
    private static final int SIDE_CLUSTER_RADIUS = 10;
    private static final int PROXIMITY_RADIUS = 192;
    /**
     * Same village avoidance value as the spider skirmish.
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
    protected boolean canStart(ServerLevel level) {
        return level.isNight();
    }

    @Override
    protected boolean canUseBiome(ServerLevel level, BlockPos pos) {
        return canUseCommonSkirmishBiome(level, pos);
    }

    @Override
    protected List<EntitySpawnDefinition> buildFriendlySide(ServerLevel level) {
        // One villager type is resolved per loop pass, so a single side may hold several types.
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
        // Every enemy entry is the vanilla zombie type with the same tag.
        int totalMembers = randomBetween(level, MIN_ZOMBIE_SIDE_SIZE, MAX_ZOMBIE_SIDE_SIZE);
        List<EntitySpawnDefinition> definitions = new ArrayList<>();
        while (definitions.size() < totalMembers) {
            definitions.add(new EntitySpawnDefinition(EntityType.ZOMBIE, "zombie"));
        }
        return definitions;
    }

    @Override
    protected void prepareSpawnedEntity(ServerLevel level, Mob entity, SpawnPlacement placement, String groupId) {
        // The same concrete-class test as the spider skirmish: zombies, and any villager type
        // outside these two classes, get no weapon.
        if (entity instanceof MaleVillagerEntity || entity instanceof FemaleVillagerEntity) {
            VillagerIllagerSkirmishEquipment.equipRandomWeapon(entity);
        }
    }
}
