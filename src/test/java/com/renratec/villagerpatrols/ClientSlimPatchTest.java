/*
 * Client tests that spawn entities in the slimpatch namespace and check which model and render
 * layers their renderer uses. draw wraps ClientTest.draw with a highest-priority Post listener
 * that copies the renderer's model into drawnModel. useEgg finds the slimpatch entity a spawn egg
 * produced by comparing the world's entities before and after the egg is used. The config file is
 * deleted after each test so settings do not leak into the next one.
 */
package com.renratec.villagerpatrols;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.renratec.villagerpatrols.client.WizardCastingClientState;
import com.renratec.villagerpatrols.client.model.ElfModelFemale;
import com.renratec.villagerpatrols.client.model.ElfModelMale;
import com.renratec.villagerpatrols.client.model.MinerPoseHumanoidModel;
import com.renratec.villagerpatrols.client.model.WizardCastingHumanoidModel;
import com.renratec.villagerpatrols.entity.AbstractKnightEntity;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.Set;
import java.util.function.Consumer;
import net.minecraft.client.Minecraft;
import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.neoforge.client.event.RenderLivingEvent;
import net.neoforged.neoforge.common.NeoForge;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import standin.Launcher;

/** With slimpatch loaded, its villagers get the mod's eyes and glow layers, and converted elves the elf model. */
class ClientSlimPatchTest {
    /** The model the renderer drew with, seen before the mod's own Post handlers restore it. */
    private static EntityModel<?> drawnModel;

    /**
     * The listener is added only for this one draw and is removed in finally, so a failing render
     * cannot leave it on the bus for later tests.
     */
    private static ClientTest.Recorder draw(Entity entity) {
        Consumer<RenderLivingEvent.Post<?, ?>> seen = event -> drawnModel = event.getRenderer().getModel();
        NeoForge.EVENT_BUS.addListener(EventPriority.HIGHEST, seen);
        try {
            return ClientTest.draw(entity);
        } finally {
            NeoForge.EVENT_BUS.unregister(seen);
        }
    }

    /**
     * Gives the egg, uses it at (x, 63, 6), and returns the first new entity whose type id is in
     * the slimpatch namespace. It returns null when no new entity in that namespace appeared.
     */
    private static Mob useEgg(Launcher host, String egg, int x) {
        Set<Entity> before = new HashSet<>();
        // Without this snapshot the loop would also return slimpatch entities left by earlier
        // calls in the same world.
        host.level.getAllEntities().forEach(before::add);
        host.execute("give villagerpatrols:" + egg);
        host.execute("use " + x + " 63 6");
        for (Entity e : host.level.getAllEntities()) {
            if (!before.contains(e) && BuiltInRegistries.ENTITY_TYPE.getKey(e.getType()).getNamespace().equals("slimpatch")) return (Mob) e;
        }
        return null;
    }

    @AfterEach
    void defaults() throws Exception {
        Files.deleteIfExists(TestHost.configFile());
    }

    @Test
    void slimPatchMinerIsDrawnInTheMinerPoseOnceThePayloadSaysItMines() throws Exception {
        // miningMiner returns only once the client already sees the miner mining, so the first
        // draw can expect the miner pose at once.
        Mob miner = ClientTest.miningMiner();
        assertTrue(BuiltInRegistries.ENTITY_TYPE.getKey(miner.getType()).getNamespace().equals("slimpatch"), miner.toString());
        draw(miner);
        assertInstanceOf(MinerPoseHumanoidModel.class, drawnModel);

        LivingEntityRenderer<?, ?> renderer = (LivingEntityRenderer<?, ?>) Minecraft.getInstance().getEntityRenderDispatcher().getRenderer(miner);
        EntityModel<?> own = renderer.getModel();
        // Flags the same miner as an elf villager. The second draw then checks that the miner pose
        // still wins over the elf model and that the renderer gets its normal model back
        // afterwards.
        miner.getPersistentData().putBoolean("villagerpatrols_elf_villager", true);
        draw(miner);
        assertInstanceOf(MinerPoseHumanoidModel.class, drawnModel, "a mining elf is drawn in the miner pose");
        assertSame(own, renderer.getModel(), "the renderer gets its own model back after a mining elf");
    }

    @Test
    void slimPatchVillagersGetElfModelVampireEyesAndCastingGlow() throws Exception {
        Launcher host = ClientTest.world();
        Mob plain = MobsTest.spawn(host, "slimpatch:male_villager", -4, 4);
        assertFalse(draw(plain).has("eyes["), "a plain slimpatch villager has no eyes layer drawn");

        // The player holds an emerald when it interacts with the elf; the test then expects a
        // slimpatch villager at the elf's position.
        host.execute("give minecraft:emerald");
        AbstractKnightEntity elf = MobsTest.spawn(host, "villagerpatrols:elf", 2, 0.5);
        // With no AI the elf stays put, so the converted villager can be found by searching within
        // 0.01 blocks of the elf.
        elf.setNoAi(true);
        host.execute("interact " + elf.getId());
        Mob converted = null;
        for (Entity e : host.level.getAllEntities()) {
            if (BuiltInRegistries.ENTITY_TYPE.getKey(e.getType()).getNamespace().equals("slimpatch") && e.distanceTo(elf) < 0.01) converted = (Mob) e;
        }
        assertNotNull(converted, "the elf became a slimpatch villager");
        draw(converted);
        assertTrue(elf.isFemale() ? drawnModel instanceof ElfModelFemale<?> : drawnModel instanceof ElfModelMale<?>, String.valueOf(drawnModel));

        Mob vampire = null;
        // The egg can also produce a hostile vampire, which useEgg ignores, so the egg is tried up
        // to 40 times, three blocks apart along x, until a slimpatch vampire villager appears.
        for (int i = 0; i < 40 && vampire == null; i++) vampire = useEgg(host, "vampire_spawn_egg", 3 * i);
        assertNotNull(vampire, "the vampire egg made a slimpatch vampire villager");
        assertTrue(draw(vampire).has("eyes[villagerpatrols:textures/entity/vampire/"));

        Mob wizard = useEgg(host, "wizard_spawn_egg", -20);
        assertNotNull(wizard);
        // The wizard is moved to (-8, 64, -8) and a zombie is placed six blocks away along x. The
        // loop below then waits up to 200 ticks for the client to report casting.
        wizard.setPos(-8, 64, -8);
        MobsTest.spawn(host, "minecraft:zombie", -2, -8);
        for (int i = 0; i < 200 && !WizardCastingClientState.isCasting(wizard); i++) host.tick();
        assertTrue(WizardCastingClientState.isCasting(wizard));
        assertTrue(draw(wizard).has("eyes["), "casting glow on the slimpatch wizard");
        assertInstanceOf(WizardCastingHumanoidModel.class, drawnModel);
    }
}
