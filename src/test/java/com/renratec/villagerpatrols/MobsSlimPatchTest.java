/*
 * Runs one fresh plains world and handles each race in turn. For each race the player gets two of
 * its item, the race's mob is spawned with its AI off, and the player interacts with the mob. The
 * test then expects four things: the mob is removed, exactly one entity from the other mod's
 * namespace stands where the mob stood, that entity has the type matching the mob's gender and
 * carries a persistent flag naming the race, and exactly one item was used up.
 */
package com.renratec.villagerpatrols;

import static com.renratec.villagerpatrols.MobsTest.spawn;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.renratec.villagerpatrols.entity.AbstractKnightEntity;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import org.junit.jupiter.api.Test;
import standin.Launcher;

/** With slimpatch loaded, an elf given an emerald and a dwarf given an iron ingot become slimpatch villagers of their race. */
class MobsSlimPatchTest {
    @Test
    void elfAndDwarfGivenTheirItemBecomeSlimPatchVillagers() throws Exception {
        Launcher host = TestHost.newWorld("minecraft:plains");
        // Each case holds the race, the item id and the spawn x. The x values 2 and -2 put the two
        // cases four blocks apart, so the villager made in the first case is never picked up by
        // the distance check in the second.
        String[][] cases = {{"elf", "minecraft:emerald", "2"}, {"dwarf", "minecraft:iron_ingot", "-2"}};
        for (String[] c : cases) {
            // Two items are given, so using up one leaves a stack of exactly one to check at the
            // end.
            host.execute("give " + c[1] + " 2");
            AbstractKnightEntity knight = spawn(host, "villagerpatrols:" + c[0], Double.parseDouble(c[2]), 0.5);
            // With its AI off the mob does not move, so the villager that replaces it must appear
            // at the mob's last position.
            knight.setNoAi(true);
            host.execute("interact " + knight.getId());
            assertTrue(knight.isRemoved(), c[0]);
            List<Entity> villagers = new ArrayList<>();
            for (Entity e : host.level.getAllEntities()) {
                // An entity matches only if it is in the other mod's namespace and lies less than
                // 0.01 from the removed mob. The removed entity still reports its last position,
                // which is why the distance check works.
                if (BuiltInRegistries.ENTITY_TYPE.getKey(e.getType()).getNamespace().equals("slimpatch") && e.distanceTo(knight) < 0.01) villagers.add(e);
            }
            assertEquals(1, villagers.size(), villagers.toString());
            Entity villager = villagers.get(0);
            assertTrue(BuiltInRegistries.ENTITY_TYPE.getKey(villager.getType()).getPath().equals(knight.isFemale() ? "female_villager" : "male_villager"));
            assertTrue(villager.getPersistentData().getBoolean("villagerpatrols_" + c[0] + "_villager"), c[0]);
            assertEquals(1, host.player.getMainHandItem().getCount());
            assertTrue(host.player.getMainHandItem().is(BuiltInRegistries.ITEM.get(ResourceLocation.parse(c[1]))));
        }
    }
}
