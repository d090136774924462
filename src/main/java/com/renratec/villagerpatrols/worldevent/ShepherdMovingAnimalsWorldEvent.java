/*
 * Defines a world event that spawns a shepherd villager with 2 to 4 sheep in biomes listed in the
 * villagerpatrols shepherd_moving_animals_world_events tag. The overrides hand fixed spawn
 * parameters to AbstractWorldEvent. buildDefinitions lists the leader first, then the sheep, and
 * prepareSpawnedEntity equips and dresses only the leader. applyShepherdCompatibility is public
 * because ShepherdDonkeyTravelerWorldEventController also reapplies it to its leaders on each
 * tickLeader call.
 */
package com.renratec.villagerpatrols.worldevent;

import com.renratec.villagerpatrols.compat.SlimPatchCompat;
import com.renratec.villagerpatrols.entity.EventVillagerSkins;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.npc.VillagerProfession;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.biome.Biome;

public final class ShepherdMovingAnimalsWorldEvent extends AbstractWorldEvent {
    /**
     * canUseBiome tests the biome at the candidate spawn position against this tag.
     */
    private static final TagKey<Biome> SHEPHERD_MOVING_ANIMALS_WORLD_EVENTS = TagKey.create(
            Registries.BIOME,
            ResourceLocation.fromNamespaceAndPath("villagerpatrols", "shepherd_moving_animals_world_events")
    );

    public static final String GROUP_TYPE = "shepherd_moving_animals_world_event";
    public static final String SHEPHERD_LEADER_ROLE = "shepherd_leader";
    public static final String SHEEP_ROLE = "sheep";

    /**
     * These constants are returned unchanged by the package-level overrides below.
     */
    private static final int SELECTION_WEIGHT = 7;
    private static final int MIN_PLAYER_DISTANCE = 24;
    private static final int MAX_PLAYER_DISTANCE = 56;
    private static final int MIN_COUNT = 3;
    private static final int MAX_COUNT = 5;
    private static final int CLUSTER_RADIUS = 4;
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

    @Override
    protected EntityType<? extends Mob> entityType() {
        return SlimPatchCompat.resolveMaleVillagerType();
    }

    @Override
    protected String groupRole() {
        return SHEPHERD_LEADER_ROLE;
    }

    @Override
    protected boolean canUseBiome(ServerLevel level, BlockPos pos) {
        return level.getBiome(pos).is(SHEPHERD_MOVING_ANIMALS_WORLD_EVENTS);
    }

    @Override
    protected List<EntitySpawnDefinition> buildDefinitions(ServerLevel level) {
        List<EntitySpawnDefinition> definitions = new ArrayList<>();
        // The leader is spawned from a random villager type and tagged with the leader role.
        definitions.add(new EntitySpawnDefinition(SlimPatchCompat.resolveRandomVillagerType(level), SHEPHERD_LEADER_ROLE));

        // nextInt(3) yields 0 to 2, so 2 to 4 sheep; with the leader the group has 3 to 5 members,
        // matching MIN_COUNT and MAX_COUNT.
        int sheepCount = 2 + level.random.nextInt(3);
        for (int index = 0; index < sheepCount; index++) {
            definitions.add(new EntitySpawnDefinition(EntityType.SHEEP, SHEEP_ROLE));
        }

        return definitions;
    }

    @Override
    protected void prepareSpawnedEntity(ServerLevel level, Mob entity, SpawnPlacement placement, String groupId) {
        String role = placement.role();
        // Sheep are spawned without any extra preparation.
        if (!SHEPHERD_LEADER_ROLE.equals(role)) {
            return;
        }

        applyShepherdCompatibility(entity);
        EventVillagerSkins.applyShepherdSkin(entity);
        EventVillagerProfessions.apply(level, entity, VillagerProfession.SHEPHERD);
    }

    /**
     * Puts wheat in the main hand, empties the offhand and sets both drop chances to 0, so the mob
     * drops no wheat on death. It also writes the SlimPatch flags and a serialized copy of the
     * wheat stack. Each call overwrites the same values, so repeating it per tick leaves the mob
     * unchanged.
     */
    public static void applyShepherdCompatibility(Mob mob) {
        ItemStack wheat = new ItemStack(Items.WHEAT);
        mob.setItemSlot(EquipmentSlot.MAINHAND, wheat.copy());
        mob.setItemSlot(EquipmentSlot.OFFHAND, ItemStack.EMPTY);
        mob.setDropChance(EquipmentSlot.MAINHAND, 0.0F);
        mob.setDropChance(EquipmentSlot.OFFHAND, 0.0F);
        mob.getPersistentData().putString("SlimPatchCombatMode", "PASSIVE");
        mob.getPersistentData().putBoolean("slimpatch_skip_natural_family_spawn", true);
        // The stack is serialized with the mob's registry access and stored under
        // PersistentMainHand alongside the flags.
        CompoundTag persistentMainHand = (CompoundTag) wheat.copy().save(mob.registryAccess());
        mob.getPersistentData().put("PersistentMainHand", persistentMainHand);
    }
}
