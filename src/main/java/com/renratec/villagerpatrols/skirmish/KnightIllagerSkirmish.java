/*
 * Defines a skirmish in which knights face a mixed illager force. The enemy list is built in
 * layers: a fixed-range block of vindicators, an optional evoker, then pillager-slot members up to
 * the rolled total. Each pillager slot is resolved by selectPillagerVariant, which can swap in
 * swordsman or archer types, but only when the matching Config flags are on. Tuning numbers reach
 * AbstractSkirmish through the getters.
 */
package com.renratec.villagerpatrols.skirmish;

import com.renratec.villagerpatrols.Config;
import com.renratec.villagerpatrols.ModEntities;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;

public final class KnightIllagerSkirmish extends AbstractSkirmish {
    /**
     * These two shares split a nextFloat roll into bands: below 0.55 is pillager, 0.55 up to 0.80
     * is swordsman, and the remaining 0.20 is archer.
     */
    private static final float PILLAGER_VARIANT_PILLAGER_CHANCE = 0.55F;
    private static final float PILLAGER_VARIANT_SWORDSMAN_CHANCE = 0.25F;
    private static final String GROUP_TYPE = "knight_illager_skirmish";
    private static final int SELECTION_WEIGHT = 8;
    private static final int MIN_PLAYER_DISTANCE = 32;
    private static final int MAX_PLAYER_DISTANCE = 64;
    private static final int MIN_KNIGHT_SIDE_SIZE = 10;
    private static final int MAX_KNIGHT_SIDE_SIZE = 15;
    private static final int MIN_ILLAGER_SIDE_SIZE = 12;
    private static final int MAX_ILLAGER_SIDE_SIZE = 15;
    /**
     * Only the knight side uses this chance. The illager side rolls EVOKER_CHANCE instead and has
     * no leader.
     */
    private static final float FRIENDLY_LEADER_CHANCE = 0.30F;
    private static final float EVOKER_CHANCE = 0.30F;
    private static final int MIN_SIDE_SEPARATION = 14;
    private static final int MAX_SIDE_SEPARATION = 24;
    private static final int SIDE_CLUSTER_RADIUS = 5;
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
    protected boolean canUseBiome(final ServerLevel level, final BlockPos pos) {
        return canUseCommonSkirmishBiome(level, pos);
    }

    @Override
    protected List<EntitySpawnDefinition> buildFriendlySide(final ServerLevel level) {
        final int totalMembers = randomBetween(level, MIN_KNIGHT_SIDE_SIZE, MAX_KNIGHT_SIDE_SIZE);
        final List<EntitySpawnDefinition> definitions = new ArrayList<>();
        // A leader, when rolled, takes one of the totalMembers slots. For example, 10 members with
        // a leader gives 1 leader and 9 knights.
        if (level.random.nextFloat() < FRIENDLY_LEADER_CHANCE) {
            definitions.add(new EntitySpawnDefinition(ModEntities.KNIGHT_LEADER.get(), "leader"));
        }
        // Each free slot is a coin flip between a "shield" knight and a plain "soldier" knight.
        while (definitions.size() < totalMembers) {
            if (level.random.nextBoolean()) {
                definitions.add(new EntitySpawnDefinition(ModEntities.KNIGHT_SHIELD.get(), "shield"));
            } else {
                definitions.add(new EntitySpawnDefinition(ModEntities.KNIGHT.get(), "soldier"));
            }
        }
        return definitions;
    }

    @Override
    protected List<EntitySpawnDefinition> buildEnemySide(final ServerLevel level) {
        // The total covers the whole illager list, including the vindicators and evoker added
        // before the fill loop.
        final int totalMembers = randomBetween(level, MIN_ILLAGER_SIDE_SIZE, MAX_ILLAGER_SIDE_SIZE);
        final List<EntitySpawnDefinition> definitions = new ArrayList<>();
        // Between 4 and 6 vindicators are added unconditionally before anything else, using
        // literal bounds rather than named constants.
        final int vindicatorCount = randomBetween(level, 4, 6);
        for (int i = 0; i < vindicatorCount; i++) {
            definitions.add(new EntitySpawnDefinition(ModEntities.HUMAN_VINDICATOR.get(), "vindicator"));
        }
        // The evoker is an extra roll on top of the vindicators, and it also uses up a slot of
        // totalMembers.
        if (level.random.nextFloat() < EVOKER_CHANCE) {
            definitions.add(new EntitySpawnDefinition(ModEntities.HUMAN_EVOKER.get(), "evoker"));
        }
        // Pillager slots only fill up to totalMembers. For example, a total of 13 with 5
        // vindicators and an evoker leaves 7 pillager slots. The list is never trimmed if the
        // earlier picks already reach the total.
        while (definitions.size() < totalMembers) {
            definitions.add(new EntitySpawnDefinition(selectPillagerVariant(level), "pillager"));
        }
        return definitions;
    }

    /**
     * Resolves one pillager slot from a single roll, so a swordsman or archer can only appear
     * within its own band.
     */
    private EntityType<? extends Mob> selectPillagerVariant(final ServerLevel level) {
        final float roll = level.random.nextFloat();
        // A roll of 0.40 lands here and always yields a plain pillager, whatever the config.
        if (roll < PILLAGER_VARIANT_PILLAGER_CHANCE) {
            return ModEntities.HUMAN_PILLAGER.get();
        }
        // A roll of 0.70 lands in this band. It yields a swordsman only if
        // ENABLE_ILLAGER_SWORDSMAN_VARIANTS is on, and a pillager otherwise.
        if (roll < PILLAGER_VARIANT_PILLAGER_CHANCE + PILLAGER_VARIANT_SWORDSMAN_CHANCE) {
            return Config.ENABLE_ILLAGER_SWORDSMAN_VARIANTS.get()
                    ? ModEntities.HUMAN_SWORDSMAN.get()
                    : ModEntities.HUMAN_PILLAGER.get();
        }
        // Rolls from 0.80 upward reach this point. With both config flags off, every slot resolves
        // to a plain pillager.
        return Config.ENABLE_ILLAGER_ARCHER_VARIANTS.get()
                ? ModEntities.HUMAN_ARCHER.get()
                : ModEntities.HUMAN_PILLAGER.get();
    }
}
