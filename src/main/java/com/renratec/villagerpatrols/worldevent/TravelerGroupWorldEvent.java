/*
 * Defines a world event that spawns a small traveling group of villagers. buildDefinitions draws a
 * group size between 1 and 4, picks a villager type for each member separately, and makes the
 * first member the leader and the rest companions. The other overrides only return fixed spawn
 * settings for the base event class.
 */
package com.renratec.villagerpatrols.worldevent;

import com.renratec.villagerpatrols.ModEntities;
import com.renratec.villagerpatrols.compat.SlimPatchCompat;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;

public final class TravelerGroupWorldEvent extends AbstractWorldEvent {
    public static final String GROUP_TYPE = "traveler_group_world_event";
    public static final String LEADER_ROLE = "traveler_leader";
    public static final String COMPANION_ROLE = "traveler_companion";
    private static final String DEFAULT_GROUP_ROLE = LEADER_ROLE;
    private static final int SELECTION_WEIGHT = 15;
    private static final int MIN_PLAYER_DISTANCE = 24;
    private static final int MAX_PLAYER_DISTANCE = 56;
    private static final int MIN_COUNT = 1;
    private static final int MAX_COUNT = 4;
    private static final int CLUSTER_RADIUS = 3;
    private static final int PROXIMITY_RADIUS = 160;
    private static final int VILLAGE_RADIUS_SECTIONS = 0;

    @Override String groupType()              { return GROUP_TYPE; }
    @Override int selectionWeight()           { return SELECTION_WEIGHT; }
    @Override int minPlayerDistance()         { return MIN_PLAYER_DISTANCE; }
    @Override int maxPlayerDistance()         { return MAX_PLAYER_DISTANCE; }
    @Override int minCount()                  { return MIN_COUNT; }
    @Override int maxCount()                  { return MAX_COUNT; }
    @Override int clusterRadius()             { return CLUSTER_RADIUS; }
    @Override int proximityRadius()           { return PROXIMITY_RADIUS; }
    @Override int villageAvoidanceRadiusSections() { return VILLAGE_RADIUS_SECTIONS; }

    @Override
    protected EntityType<? extends Mob> entityType() {
        return ModEntities.MALE_VILLAGER.get();
    }

    @Override
    protected String groupRole() {
        return DEFAULT_GROUP_ROLE;
    }

    @Override
    protected boolean canUseBiome(ServerLevel level, BlockPos pos) {
        return canUseCommonWorldEventBiome(level, pos);
    }

    @Override
    protected List<EntitySpawnDefinition> buildDefinitions(ServerLevel level) {
        // The size comes from the literals 1 and 4 passed to randomBetween, not from the MIN_COUNT
        // and MAX_COUNT fields.
        int totalMembers = randomBetween(level, 1, 4);
        List<EntitySpawnDefinition> definitions = new ArrayList<>();
        for (int index = 0; index < totalMembers; index++) {
            // The type is resolved once per member, so a single group can mix villager types.
            EntityType<? extends Mob> type = SlimPatchCompat.resolveRandomVillagerType(level);
            // Only index 0 gets the leader role. For example, a draw of 3 yields leader,
            // companion, companion, and a draw of 1 yields a lone leader.
            String role = index == 0 ? LEADER_ROLE : COMPANION_ROLE;
            definitions.add(new EntitySpawnDefinition(type, role));
        }
        return definitions;
    }
}
