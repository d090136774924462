/*
 * Supplies tuning values and spawn lists for villager fighters against human illagers. It also
 * arms and reskins spawned entities that accept event villager skins. The illager side is built in
 * layers: a fixed run of vindicators, an optional evoker, then pillager-type slots up to the
 * rolled total. Each of those slots is drawn by selectPillagerVariant. That method splits one
 * random roll into pillager, swordsman and archer bands, and config switches can fold the last two
 * back into plain pillagers.
 */
package com.renratec.villagerpatrols.skirmish;

import com.renratec.villagerpatrols.Config;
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

public final class VillagerIllagerSkirmish extends AbstractSkirmish {
    /**
     * A roll below 0.55 gives a pillager, 0.55 to 0.80 a swordsman, and 0.80 or above an archer,
     * so the archer band is the remaining 20%.
     */
    private static final float PILLAGER_VARIANT_PILLAGER_CHANCE = 0.55F;
    private static final float PILLAGER_VARIANT_SWORDSMAN_CHANCE = 0.25F;
    private static final String GROUP_TYPE = "villager_illager_skirmish";
    private static final int SELECTION_WEIGHT = 8;
    private static final int MIN_PLAYER_DISTANCE = 32;
    private static final int MAX_PLAYER_DISTANCE = 64;
    private static final int MIN_VILLAGER_SIDE_SIZE = 8;
    private static final int MAX_VILLAGER_SIDE_SIZE = 15;
    private static final int MIN_ILLAGER_SIDE_SIZE = 8;
    private static final int MAX_ILLAGER_SIDE_SIZE = 12;
    private static final float EVOKER_CHANCE = 0.25F;
    private static final int MIN_SIDE_SEPARATION = 14;
    private static final int MAX_SIDE_SEPARATION = 24;
    private static final int SIDE_CLUSTER_RADIUS = 10;
    private static final int PROXIMITY_RADIUS = 192;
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
            definitions.add(new EntitySpawnDefinition(SlimPatchCompat.resolveRandomVillagerType(level), "villager_fighter"));
        }

        return definitions;
    }

    @Override
    protected List<EntitySpawnDefinition> buildEnemySide(ServerLevel level) {
        int totalMembers = randomBetween(level, MIN_ILLAGER_SIDE_SIZE, MAX_ILLAGER_SIDE_SIZE);
        List<EntitySpawnDefinition> definitions = new ArrayList<>();

        // If randomBetween stays within its bounds, the vindicators plus the evoker come to at
        // most 7. That is below the minimum total of 8, so at least one pillager-type slot
        // remains. For example, a total of 8 with 6 vindicators and an evoker leaves one pillager
        // slot.
        int vindicatorCount = randomBetween(level, 4, 6);
        for (int i = 0; i < vindicatorCount; i++) {
            definitions.add(new EntitySpawnDefinition(ModEntities.HUMAN_VINDICATOR.get(), "vindicator"));
        }
        if (level.random.nextFloat() < EVOKER_CHANCE) {
            definitions.add(new EntitySpawnDefinition(ModEntities.HUMAN_EVOKER.get(), "evoker"));
        }

        // Slots already taken by vindicators and the evoker count toward the total, so this loop
        // only fills the remainder.
        while (definitions.size() < totalMembers) {
            EntityType<? extends Mob> variant = selectPillagerVariant(level);
            definitions.add(new EntitySpawnDefinition(variant, "pillager"));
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
        // Placement and group id go unused; canApplyTo alone decides whether an entity is armed
        // and reskinned.
        if (!EventVillagerSkins.canApplyTo(entity)) {
            return;
        }

        // Only entities that accept event villager skins get a weapon and the illager skirmish skin.
        VillagerIllagerSkirmishEquipment.equipRandomWeapon(entity);
        EventVillagerSkins.applyIllagerSkirmishSkin(entity);
    }

    /**
     * A single roll picks the band, and config flags then decide the result within it. With
     * swordsmen disabled, pillagers rise to 80% of these slots, and with both variants disabled,
     * to 100%. For example, a roll of 0.7 gives a swordsman when the flag is on.
     */
    private EntityType<? extends Mob> selectPillagerVariant(ServerLevel level) {
        float roll = level.random.nextFloat();
        if (roll < PILLAGER_VARIANT_PILLAGER_CHANCE) {
            return ModEntities.HUMAN_PILLAGER.get();
        }

        if (roll < PILLAGER_VARIANT_PILLAGER_CHANCE + PILLAGER_VARIANT_SWORDSMAN_CHANCE) {
            return Config.ENABLE_ILLAGER_SWORDSMAN_VARIANTS.get()
                    ? ModEntities.HUMAN_SWORDSMAN.get()
                    : ModEntities.HUMAN_PILLAGER.get();
        }

        return Config.ENABLE_ILLAGER_ARCHER_VARIANTS.get()
                ? ModEntities.HUMAN_ARCHER.get()
                : ModEntities.HUMAN_PILLAGER.get();
    }
}
