/*
 * Starts the test host and counts what the mod put into the game's registries, using only entries
 * in the mod's namespace. It then checks the attribute table, the spawn-placement table, both
 * creative tabs and the network payloads against fixed expected counts. The modEntries helper does
 * the namespace filtering that most of these assertions share, so vanilla entries and other mods'
 * entries never affect a count.
 */
package com.renratec.villagerpatrols;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.SpawnPlacementTypes;
import net.minecraft.world.entity.SpawnPlacements;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.item.CreativeModeTabs;
import net.neoforged.neoforge.network.registration.NetworkRegistry;
import org.junit.jupiter.api.Test;

/** The host loads the mod and its registries, attributes, placements, creative tabs and payloads are filled. */
class LoadingTest {
    /**
     * Keeps only the registry keys whose namespace is the mod's id and maps each one back to its
     * registered entry, so the sizes below count the mod's own entries alone.
     */
    static <T> List<T> modEntries(Registry<T> registry) {
        return registry.keySet().stream().filter(id -> id.getNamespace().equals(VillagerPatrols.MODID)).map(registry::get).toList();
    }

    @Test
    void registriesAreFilled() throws Exception {
        // Started before any registry is read, so the lookups below see the registries after the
        // mod has loaded.
        TestHost.launcher();
        List<EntityType<?>> types = modEntries(BuiltInRegistries.ENTITY_TYPE);
        assertEquals(34, types.size());
        assertEquals(45, modEntries(BuiltInRegistries.ITEM).size());
        assertTrue(BuiltInRegistries.BLOCK.containsKey(ResourceLocation.fromNamespaceAndPath(VillagerPatrols.MODID, "ward_banner")));
        assertEquals(1, modEntries(BuiltInRegistries.BLOCK_ENTITY_TYPE).size());
        assertEquals(2, modEntries(BuiltInRegistries.PARTICLE_TYPE).size());
        assertTrue(modEntries(BuiltInRegistries.SOUND_EVENT).size() > 0);
        // Counts only the mod's entity types that have a default attribute supplier, which is 32
        // of the 34 types counted above.
        assertEquals(32, types.stream().filter(DefaultAttributes::hasSupplier).count(), "attributes for every mob type");
        // Compares each type's placement by identity with ON_GROUND, so a type with any other
        // placement type is not counted.
        assertEquals(22, types.stream().filter(t -> SpawnPlacements.getPlacementType(t) == SpawnPlacementTypes.ON_GROUND).count());
        assertEquals(45, ModCreativeTabs.FANTASY_FACTIONS.get().getDisplayItems().size());
        // The spawn-eggs tab also lists vanilla eggs, so only items whose registry key is in the
        // mod's namespace are counted.
        assertEquals(28, BuiltInRegistries.CREATIVE_MODE_TAB.get(CreativeModeTabs.SPAWN_EGGS).getDisplayItems().stream()
                .filter(s -> BuiltInRegistries.ITEM.getKey(s.getItem()).getNamespace().equals(VillagerPatrols.MODID)).count());
        // The payload ids are filtered by namespace in the same way as the registry entries.
        assertEquals(6, NetworkRegistry.getRegisteredPayloads().stream().filter(id -> id.getNamespace().equals(VillagerPatrols.MODID)).count());
    }
}
