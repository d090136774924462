package com.renratec.villagerpatrols;

import static com.renratec.villagerpatrols.MobsTest.spawn;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.renratec.villagerpatrols.entity.AbstractKnightEntity;
import java.util.List;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.Test;
import standin.Launcher;

/** M9: with slimpatch loaded, an elf given an emerald becomes a slimpatch villager. */
class MobsSlimPatchTest {
    @Test
    void elfGivenEmeraldBecomesSlimPatchVillager() throws Exception {
        Launcher host = TestHost.newWorld("minecraft:plains");
        host.execute("give minecraft:emerald 2");
        AbstractKnightEntity elf = spawn(host, "villagerpatrols:elf", 2, 0.5);
        elf.setNoAi(true);
        host.execute("interact " + elf.getId());
        assertTrue(elf.isRemoved());
        List<String> villagers = new java.util.ArrayList<>();
        for (Entity e : host.level.getAllEntities()) {
            String id = BuiltInRegistries.ENTITY_TYPE.getKey(e.getType()).toString();
            if (id.startsWith("slimpatch:") && e.distanceTo(elf) < 0.01) villagers.add(id);
        }
        assertEquals(1, villagers.size(), villagers.toString());
        assertTrue(villagers.get(0).endsWith(elf.isFemale() ? "female_villager" : "male_villager"));
        assertEquals(1, host.player.getMainHandItem().getCount());
        assertTrue(host.player.getMainHandItem().is(Items.EMERALD));
    }
}
