package com.renratec.villagerpatrols;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import org.junit.jupiter.api.Test;

/** L1: the host loads the mod and its registries are filled. */
class LoadingTest {
    @Test
    void registriesAreFilled() throws Exception {
        TestHost.launcher();
        long entityTypes = BuiltInRegistries.ENTITY_TYPE.keySet().stream().filter(id -> id.getNamespace().equals(VillagerPatrols.MODID)).count();
        long items = BuiltInRegistries.ITEM.keySet().stream().filter(id -> id.getNamespace().equals(VillagerPatrols.MODID)).count();
        assertEquals(34, entityTypes);
        assertEquals(45, items);
        assertTrue(BuiltInRegistries.BLOCK.containsKey(ResourceLocation.fromNamespaceAndPath(VillagerPatrols.MODID, "ward_banner")));
    }
}
