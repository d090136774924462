/*
 * Client tests that render entities and a block entity into a Recorder and then check which render
 * types received vertices or how far those vertices reach. Recorder is a MultiBufferSource that
 * keeps every vertex position, keyed by the render type's string. world creates a plains world
 * from the default config and renders one frame before any drawing. Tests that depend on state
 * sent from the server, such as casting or mining, tick the host until the client flag changes or
 * a tick limit runs out. The config file is deleted after each test.
 */
package com.renratec.villagerpatrols;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.renratec.villagerpatrols.block.entity.WardBannerBlockEntity;
import com.renratec.villagerpatrols.client.MinerPoseClientState;
import com.renratec.villagerpatrols.client.WizardCastingClientState;
import com.renratec.villagerpatrols.client.model.CustomVillagerModelMale;
import com.renratec.villagerpatrols.client.model.FemaleVillagerModel;
import com.renratec.villagerpatrols.client.model.MinerPoseHumanoidModel;
import com.renratec.villagerpatrols.client.model.PrisonerPoseHumanoidModel;
import com.renratec.villagerpatrols.client.model.WizardCastingHumanoidModel;
import com.renratec.villagerpatrols.entity.AbstractKnightEntity;
import com.renratec.villagerpatrols.entity.GenderedTextureEntity;
import com.renratec.villagerpatrols.entity.MaleVillagerEntity;
import com.renratec.villagerpatrols.entity.FemaleVillagerEntity;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import org.joml.Matrix4f;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import standin.Launcher;

/** Renderers, poses from payloads and particles, on the integrated client. */
class ClientTest {
    /** Records every vertex position, by render type. */
    static final class Recorder implements MultiBufferSource {
        /**
         * Insertion order is kept, so a printed key set lists render types in the order they were
         * first requested.
         */
        final Map<String, List<float[]>> vertices = new LinkedHashMap<>();

        @Override
        public VertexConsumer getBuffer(RenderType type) {
            // Keyed by the render type's string, which the tests match by prefix, such as "eyes["
            // or "entity_cutout_no_cull[" followed by a texture id.
            List<float[]> list = vertices.computeIfAbsent(type.toString(), k -> new ArrayList<>());
            return new VertexConsumer() {
                // Only positions are kept; colour, UV, light and normal calls return the same
                // consumer and record nothing.
                @Override public VertexConsumer addVertex(float x, float y, float z) { list.add(new float[] {x, y, z}); return this; }
                @Override public VertexConsumer setColor(int r, int g, int b, int a) { return this; }
                @Override public VertexConsumer setUv(float u, float v) { return this; }
                @Override public VertexConsumer setUv1(int u, int v) { return this; }
                @Override public VertexConsumer setUv2(int u, int v) { return this; }
                @Override public VertexConsumer setNormal(float x, float y, float z) { return this; }
            };
        }

        /**
         * Returns the largest or smallest coordinate on axis (0 for x, 1 for y, 2 for z) over all
         * vertices whose render type starts with typePrefix. With no such vertex it returns
         * -Float.MAX_VALUE for max and Float.MAX_VALUE for min.
         */
        float extent(String typePrefix, int axis, boolean max) {
            float best = max ? -Float.MAX_VALUE : Float.MAX_VALUE;
            for (var entry : vertices.entrySet()) {
                if (!entry.getKey().startsWith(typePrefix)) continue;
                for (float[] v : entry.getValue()) best = max ? Math.max(best, v[axis]) : Math.min(best, v[axis]);
            }
            return best;
        }

        /**
         * True only when some matching render type received at least one vertex; a buffer that was
         * requested but left empty does not count.
         */
        boolean has(String typePrefix) {
            return vertices.entrySet().stream().anyMatch(e -> e.getKey().startsWith(typePrefix) && !e.getValue().isEmpty());
        }
    }

    static Recorder draw(Entity entity) {
        Recorder recorder = new Recorder();
        // Renders at the origin with yaw 0, partial tick 1 and a fixed packed light value, all
        // into the fresh recorder.
        Minecraft.getInstance().getEntityRenderDispatcher().render(entity, 0, 0, 0, 0f, 1f, new PoseStack(), recorder, 0xF000F0);
        return recorder;
    }

    @AfterEach
    void defaults() throws Exception {
        Files.deleteIfExists(TestHost.configFile());
    }

    static Launcher world() throws Exception {
        // Clears any leftover config before the world is created, so the world starts from the
        // defaults.
        Files.deleteIfExists(TestHost.configFile());
        Launcher host = TestHost.newWorld("minecraft:plains");
        Minecraft.getInstance().renderFrame(0f, 64); // camera and dispatchers prepared as for a frame
        return host;
    }

    @Test
    void everyModEntityTypeIsDrawnWithItsTexture() throws Exception {
        Launcher host = world();
        var dispatcher = Minecraft.getInstance().getEntityRenderDispatcher();
        int drawn = 0;
        // Walks every registered entity type and keeps only those in the mod's namespace. Each one
        // that is drawn adds to a count that must end at exactly 33.
        for (EntityType<?> type : BuiltInRegistries.ENTITY_TYPE) {
            ResourceLocation id = BuiltInRegistries.ENTITY_TYPE.getKey(type);
            if (!id.getNamespace().equals(VillagerPatrols.MODID)) continue;
            Entity entity = type.create(host.level, null, new BlockPos(4, 64, 4), MobSpawnType.COMMAND, false, false);
            @SuppressWarnings("unchecked")
            EntityRenderer<Entity> renderer = (EntityRenderer<Entity>) dispatcher.getRenderer(entity);
            // The camping seat must be culled, not drawn, and is left out of the count.
            if (id.getPath().equals("camping_seat")) {
                assertFalse(renderer.shouldRender(entity, new Frustum(new Matrix4f(), new Matrix4f()), 0, 64, 0), "the seat is never drawn");
                continue;
            }
            Recorder drawnWith = draw(entity);
            String texture = renderer.getTextureLocation(entity).toString();
            // The texture the renderer reports must appear as a cutout render type with vertices,
            // and the same path must exist as a packaged resource under assets/.
            assertTrue(drawnWith.has("entity_cutout_no_cull[" + texture), id + " drawn with " + texture + ": " + drawnWith.vertices.keySet());
            assertTrue(ClientTest.class.getClassLoader().getResource("assets/" + texture.replace(":", "/")) != null, texture + " is packaged");
            // For gendered entities, the texture path must contain a /female/ or /male/ folder
            // that matches isFemale.
            if (entity instanceof GenderedTextureEntity gendered) {
                assertTrue(texture.contains(gendered.isFemale() ? "/female/" : "/male/"), id + " " + texture);
            }
            drawn++;
        }
        assertEquals(33, drawn);
        MaleVillagerEntity villager = MobsTest.spawn(host, "villagerpatrols:male_villager", 6, 6);
        // An empty custom skin path together with index 9 must select the numbered male custom
        // villager skin.
        villager.setCustomSkinPath("");
        villager.setSkinIndex(9);
        assertTrue(draw(villager).has("entity_cutout_no_cull[villagerpatrols:textures/entity/custom_villager/male/skin_9.png"), "own skin index");
    }

    @Test
    void knightsAreShapedByGenderAndSitLowerOnHorsesAndEyesGlow() throws Exception {
        Launcher host = world();
        AbstractKnightEntity male = MobsTest.spawn(host, "villagerpatrols:knight", 4, 4);
        AbstractKnightEntity female = MobsTest.spawn(host, "villagerpatrols:knight", 6, 4);
        male.setGender("male");
        female.setGender("female");
        LivingEntityRenderer<?, ?> renderer = (LivingEntityRenderer<?, ?>) Minecraft.getInstance().getEntityRenderDispatcher().getRenderer(male);

        // Both knights share one renderer, which swaps its model on each draw, so the model is
        // checked right after each draw.
        Recorder maleDraw = draw(male);
        assertInstanceOf(CustomVillagerModelMale.class, renderer.getModel());
        Recorder femaleDraw = draw(female);
        assertInstanceOf(FemaleVillagerModel.class, renderer.getModel());
        String skin = "entity_cutout_no_cull";
        // The highest y vertex of the female skin divided by the male one must be 0.95, within
        // 0.01.
        assertEquals(0.95f, femaleDraw.extent(skin, 1, true) / maleDraw.extent(skin, 1, true), 0.01f, "female height scale");

        Mob horse = MobsTest.spawn(host, "minecraft:horse", 4, 4);
        male.startRiding(horse, true);
        // Riding a horse must lower the top of the drawn skin by 0.42 compared with standing,
        // within 0.005.
        assertEquals(-0.42f, draw(male).extent(skin, 1, true) - maleDraw.extent(skin, 1, true), 0.005f, "horse offset");

        assertTrue(draw(MobsTest.spawn(host, "villagerpatrols:vampire", 8, 8)).has("eyes[villagerpatrols:textures/entity/vampire/"));
        assertTrue(draw(MobsTest.spawn(host, "villagerpatrols:shadow", 8, 10)).has("eyes[villagerpatrols:textures/entity/shadow/shadow_eyes"));
    }

    @Test
    void wardBannerCrystalIsDrawnOnlyWhenShown() throws Exception {
        Launcher host = world();
        host.execute("give villagerpatrols:ward_banner");
        // Using the banner on the block at (3, 63, 3) places it one block up, which is why the
        // block entity is read at (3, 64, 3).
        host.execute("use 3 63 3");
        WardBannerBlockEntity banner = (WardBannerBlockEntity) host.level.getBlockEntity(new BlockPos(3, 64, 3));
        var dispatcher = Minecraft.getInstance().getBlockEntityRenderDispatcher();
        Recorder shown = new Recorder();
        dispatcher.render(banner, 1f, new PoseStack(), shown);
        assertFalse(shown.vertices.isEmpty());
        banner.setShowCrystal(false);
        Recorder hidden = new Recorder();
        dispatcher.render(banner, 1f, new PoseStack(), hidden);
        // Hidden means every requested buffer stayed empty; it does not require that no buffer was
        // requested.
        assertTrue(hidden.vertices.values().stream().allMatch(List::isEmpty));
    }

    @Test
    void castingWizardRaisesItsArmsAndGlowsWhileTheServerSaysSo() throws Exception {
        Launcher host = world();
        Mob wizard = MobsTest.spawn(host, "villagerpatrols:male_wizard", 3, 3);
        MobsTest.spawn(host, "minecraft:zombie", 10, 3);
        LivingEntityRenderer<?, ?> renderer = (LivingEntityRenderer<?, ?>) Minecraft.getInstance().getEntityRenderDispatcher().getRenderer(wizard);
        // The zombie stands seven blocks away along x; up to 200 ticks are allowed for the casting
        // payload to mark the wizard on the client.
        for (int i = 0; i < 200 && !WizardCastingClientState.isCasting(wizard); i++) host.tick();
        assertTrue(WizardCastingClientState.isCasting(wizard), "the casting payload reached the client");
        Recorder casting = draw(wizard);
        assertInstanceOf(WizardCastingHumanoidModel.class, renderer.getModel());
        assertTrue(casting.has("eyes["), "casting glow: " + casting.vertices.keySet());
        // Up to 200 more ticks for the casting flag to clear, after which the eyes layer must be
        // gone.
        for (int i = 0; i < 200 && WizardCastingClientState.isCasting(wizard); i++) host.tick();
        assertFalse(WizardCastingClientState.isCasting(wizard));
        assertFalse(draw(wizard).has("eyes["), "no glow once the spell is cast");
    }

    @Test
    void prisonersOfTheEvilKnightsAreDrawnRestrained() throws Exception {
        // The world is created here only so the default config file exists to be read and
        // rewritten.
        world(); // writes the default config
        StringBuilder config = new StringBuilder();
        for (String line : Files.readAllLines(TestHost.configFile())) {
            String entry = line.strip();
            // Every world event weight except the one for evilKnightPrisoners is set to 0.
            // Skirmishes are turned off and the initial delay is set to 0, so the prisoners event
            // can start right away.
            if (entry.matches("\\w+WorldEventWeight = \\d+") && !entry.startsWith("evilKnightPrisoners")) entry = entry.replaceAll("\\d+$", "0");
            config.append(entry.replace("enableSkirmishes = true", "enableSkirmishes = false")
                    .replace("initialWorldEventAndSkirmishDelayMinutes = 2", "initialWorldEventAndSkirmishDelayMinutes = 0")).append('\n');
        }
        Files.writeString(TestHost.configFile(), config);
        try {
            Launcher host = TestHost.newWorld("minecraft:plains");
            Minecraft.getInstance().renderFrame(0f, 64);
            Mob prisoner = null;
            // Scans all entities once per tick, for up to 100 ticks, looking for a male or female
            // villager that reports being restrained.
            for (int i = 0; i < 100 && prisoner == null; i++) {
                host.tick();
                for (Entity e : host.level.getAllEntities()) {
                    if ((e instanceof MaleVillagerEntity m && m.isPrisonerRestrained()) || (e instanceof FemaleVillagerEntity f && f.isPrisonerRestrained())) prisoner = (Mob) e;
                }
            }
            assertTrue(prisoner != null, "the evil knight prisoners event spawned a restrained villager");
            LivingEntityRenderer<?, ?> renderer = (LivingEntityRenderer<?, ?>) Minecraft.getInstance().getEntityRenderDispatcher().getRenderer(prisoner);
            draw(prisoner);
            assertInstanceOf(PrisonerPoseHumanoidModel.class, renderer.getModel());
        } finally {
            // The rewritten config is removed even when an assertion fails.
            Files.deleteIfExists(TestHost.configFile());
        }
    }

    /** A world with only the villager miner event, a dug-out room under the player; the miner once the client sees it mining. */
    static Mob miningMiner() throws Exception {
        // Only the villager miner event is enabled, and it is set to take place between 8 and 18
        // blocks from the player.
        Launcher host = WorldEventsTest.world("minecraft:plains", "VillagerMinerWorldEvent", "Events|worldEventMinPlayerDistance = 8", "Events|worldEventMaxPlayerDistance = 18");
        // Covers x and z from -4 to 4 and y from 54 to 55, which is 9 by 9 columns two blocks
        // high, or 162 setblock commands.
        for (int x = -4; x <= 4; x++) for (int z = -4; z <= 4; z++) for (int y = 54; y <= 55; y++) host.execute("setblock " + x + " " + y + " " + z + " minecraft:air");
        Minecraft.getInstance().renderFrame(0f, 64);
        // Up to 3000 ticks. The method returns the first event member that the client state
        // reports as mining; otherwise it fails and lists the members.
        for (int i = 0; i < 3000; i++) {
            host.tick();
            for (Entity e : WorldEventsTest.members(host, "villager_miner_world_event")) if (MinerPoseClientState.isMining((LivingEntity) e)) return (Mob) e;
        }
        throw new AssertionError("no miner mining: " + WorldEventsTest.members(host, "villager_miner_world_event"));
    }

    @Test
    void villagerMinerIsDrawnInTheMinerPoseWhileMining() throws Exception {
        Mob miner = miningMiner();
        LivingEntityRenderer<?, ?> renderer = (LivingEntityRenderer<?, ?>) Minecraft.getInstance().getEntityRenderDispatcher().getRenderer(miner);
        draw(miner);
        assertInstanceOf(MinerPoseHumanoidModel.class, renderer.getModel());
    }

    @Test
    void vampiresAndWizardsGiveOffTheirParticles() throws Exception {
        Launcher host = world();
        MobsTest.spawn(host, "villagerpatrols:vampire", 4, 4);
        MobsTest.spawn(host, "villagerpatrols:female_wizard", -4, 4);
        // The counts are copied so the before values stay a fixed snapshot. After 40 ticks, each
        // of the two particles must have been created more often than before.
        Map<ResourceLocation, Integer> before = Map.copyOf(Minecraft.getInstance().particleEngine.createdCounts());
        host.tick(40);
        Map<ResourceLocation, Integer> after = Minecraft.getInstance().particleEngine.createdCounts();
        for (String particle : new String[] {"vampire_portal", "wizard_magic"}) {
            ResourceLocation key = ResourceLocation.fromNamespaceAndPath(VillagerPatrols.MODID, particle);
            assertTrue(after.getOrDefault(key, 0) > before.getOrDefault(key, 0), particle + ": " + after);
        }
    }
}
