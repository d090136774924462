/*
 * Spawns a single healer, only in biomes that belong to a villagerpatrols biome tag.
 * buildDefinitions flips a coin for sex, which picks both the entity type from HealerEntitySupport
 * and the role string. prepareSpawnedEntity reads that role back from the placement and passes the
 * matching female flag to HealerEntitySupport's friendly-spawn setup. entityType and groupRole
 * return male values, but buildDefinitions chooses its own type and role.
 */
package com.renratec.villagerpatrols.worldevent;

import com.renratec.villagerpatrols.ModEntities;
import com.renratec.villagerpatrols.entity.HealerEntitySupport;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.biome.Biome;

public final class HealerWorldEvent extends AbstractWorldEvent {
    /**
     * canUseBiome checks this biome tag key in the villagerpatrols namespace; a position qualifies
     * only if its biome is in the tag.
     */
    private static final TagKey<Biome> BARD_WORLD_EVENTS = TagKey.create(
        Registries.BIOME,
        ResourceLocation.fromNamespaceAndPath("villagerpatrols", "bard_world_events")
    );

    public static final String GROUP_TYPE = "healer_world_event";
    public static final String MALE_ROLE = "healer_male";
    public static final String FEMALE_ROLE = "healer_female";

    private static final int SELECTION_WEIGHT = 4;
    private static final int MIN_PLAYER_DISTANCE = 24;
    private static final int MAX_PLAYER_DISTANCE = 56;
    private static final int MIN_COUNT = 1;
    private static final int MAX_COUNT = 1;
    private static final int CLUSTER_RADIUS = 1;
    private static final int PROXIMITY_RADIUS = 160;
    /**
     * Passed through villageAvoidanceRadiusSections; 0 is the lowest value among these events.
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
    int minCount() {
        return MIN_COUNT;
    }

    @Override
    int maxCount() {
        return MAX_COUNT;
    }

    @Override
    int clusterRadius() {
        return CLUSTER_RADIUS;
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
    protected EntityType<? extends Mob> entityType() {
        // Fixed male defaults; buildDefinitions picks its own type and role for each spawn.
        return ModEntities.MALE_HEALER.get();
    }

    @Override
    protected String groupRole() {
        return MALE_ROLE;
    }

    @Override
    protected boolean canUseBiome(ServerLevel level, BlockPos pos) {
        return level.getBiome(pos).is(BARD_WORLD_EVENTS);
    }

    @Override
    protected List<EntitySpawnDefinition> buildDefinitions(ServerLevel level) {
        // One coin flip decides both the type passed to HealerEntitySupport and the role string,
        // so the two always agree.
        boolean female = level.random.nextBoolean();
        return List.of(new EntitySpawnDefinition(
            HealerEntitySupport.resolveFriendlyType(level, female),
            female ? FEMALE_ROLE : MALE_ROLE
        ));
    }

    @Override
    protected void prepareSpawnedEntity(ServerLevel level, Mob entity, SpawnPlacement placement, String groupId) {
        // The role set by buildDefinitions is read back to get the female flag; FEMALE_ROLE
        // matches only after a female roll.
        HealerEntitySupport.initializeFriendlySpawn(entity, FEMALE_ROLE.equals(placement.role()), true);
    }
}
