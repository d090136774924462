/*
 * Configures one world event by answering the base class's hooks with fixed values and building
 * its spawn list. The group is a pair: buildDefinitions flips a coin from the level's random to
 * decide whether the male or female villager type, both resolved through the compat layer, takes
 * the "traveler_leader" role, and the other takes "traveler_companion". The leader role string
 * matches the one the family controller searches for.
 */
package com.renratec.villagerpatrols.worldevent;

import com.renratec.villagerpatrols.ModEntities;
import com.renratec.villagerpatrols.compat.SlimPatchCompat;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;

public final class TravelerFamilyWorldEvent extends AbstractWorldEvent {
	public static final String GROUP_TYPE = "traveler_family_world_event";

	private static final String DEFAULT_GROUP_ROLE = "traveler_leader";
	private static final int SELECTION_WEIGHT = 20;
	private static final int MIN_PLAYER_DISTANCE = 24;
	private static final int MAX_PLAYER_DISTANCE = 56;
	/**
	 * The minimum and maximum counts are equal, and buildDefinitions returns exactly two entries.
	 */
	private static final int MIN_COUNT = 2;
	private static final int MAX_COUNT = 2;
	private static final int CLUSTER_RADIUS = 3;
	private static final int PROXIMITY_RADIUS = 160;
	private static final int VILLAGE_RADIUS_SECTIONS = 1;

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

	/**
	 * Returns the registered male type directly, whereas buildDefinitions resolves both types
	 * through the compat layer.
	 */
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
		EntityType<? extends Mob> maleType = SlimPatchCompat.resolveMaleVillagerType();
		EntityType<? extends Mob> femaleType = SlimPatchCompat.resolveFemaleVillagerType();
		boolean maleLeads = level.random.nextBoolean();
		if (maleLeads) {
			return List.of(
					new EntitySpawnDefinition(maleType, "traveler_leader"),
					new EntitySpawnDefinition(femaleType, "traveler_companion"));
		}
		return List.of(
				new EntitySpawnDefinition(femaleType, "traveler_leader"),
				new EntitySpawnDefinition(maleType, "traveler_companion"));
	}
}
