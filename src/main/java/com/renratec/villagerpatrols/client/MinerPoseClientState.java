/*
 * Tracks which entities are mining and, for slimpatch villagers that are, wraps the renderer's
 * model in MinerPoseHumanoidModel for one render. Mining flags for other mods' entities arrive
 * through handlePayload and are stored by entity id. isMining asks the mod's own villager entities
 * directly and uses that map only for everything else. The swap and restore follow the same
 * pre/post pattern as the elf swap: a reflected write to the renderer's model field, with the
 * original saved per renderer. A flag is dropped when its entity leaves a level, and both maps are
 * cleared on level unload.
 */
package com.renratec.villagerpatrols.client;

import com.renratec.villagerpatrols.client.model.MinerPoseHumanoidModel;
import com.renratec.villagerpatrols.compat.SlimPatchCompat;
import com.renratec.villagerpatrols.entity.FemaleVillagerEntity;
import com.renratec.villagerpatrols.entity.MaleVillagerEntity;
import com.renratec.villagerpatrols.network.ClientboundMinerMiningPayload;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderLivingEvent;
import net.neoforged.neoforge.event.entity.EntityLeaveLevelEvent;
import net.neoforged.neoforge.event.level.LevelEvent;

@EventBusSubscriber(modid = "villagerpatrols", value = Dist.CLIENT)
public final class MinerPoseClientState {
    /**
     * Only true values are ever stored, so an absent id means not mining. Entries are keyed by
     * entity id.
     */
    private static final Map<Integer, Boolean> MINING = new ConcurrentHashMap<>();
    private static final Map<LivingEntityRenderer<?, ?>, HumanoidModel<?>> ORIGINAL_MODELS = new ConcurrentHashMap<>();
    private static final Field MODEL_FIELD = resolveModelField();

    private MinerPoseClientState() {
    }

    /**
     * A true payload adds the id and a false one removes it, so repeated payloads with the same
     * state leave the map unchanged.
     */
    public static void handlePayload(ClientboundMinerMiningPayload payload) {
        if (payload.mining()) {
            MINING.put(payload.entityId(), true);
        } else {
            MINING.remove(payload.entityId());
        }
    }

    /**
     * The mod's own villager entities report mining from their own state and never consult MINING;
     * only other entities fall back to the map.
     */
    public static boolean isMining(LivingEntity living) {
        if (living instanceof MaleVillagerEntity male) {
            return male.isMinerMining();
        }
        if (living instanceof FemaleVillagerEntity female) {
            return female.isMinerMining();
        }
        return Boolean.TRUE.equals(MINING.get(living.getId()));
    }

    @SubscribeEvent
    public static void onRenderLivingPre(RenderLivingEvent.Pre<?, ?> event) {
        LivingEntity living = event.getEntity();
        // Reads MINING directly rather than calling isMining, so for this swap only
        // payload-delivered state counts.
        if (!SlimPatchCompat.isLoaded()
                || !Boolean.TRUE.equals(MINING.get(living.getId()))
                || !isSlimPatchVillager(living)) {
            return;
        }
        LivingEntityRenderer<?, ?> renderer = event.getRenderer();
        Object rawModel = renderer.getModel();
        // Returning when a MinerPoseHumanoidModel is already installed prevents a miner pose from
        // wrapping another miner pose and keeps the saved original unwrapped.
        if (!(rawModel instanceof HumanoidModel<?> model) || model instanceof MinerPoseHumanoidModel<?>) {
            return;
        }
        // This handler runs at default priority, after the elf swap's HIGHEST-priority handler, so
        // the model being wrapped may already be the elf model.
        swapRendererModel(renderer, model);
    }

    @SubscribeEvent
    public static void onRenderLivingPost(RenderLivingEvent.Post<?, ?> event) {
        LivingEntityRenderer<?, ?> renderer = event.getRenderer();
        // Only renderers swapped in the matching pre event have an entry; for all others remove
        // returns null and nothing is written.
        HumanoidModel<?> original = ORIGINAL_MODELS.remove(renderer);
        if (original != null) {
            setRendererModel(renderer, original);
        }
    }

    @SubscribeEvent
    public static void onEntityLeaveLevel(EntityLeaveLevelEvent event) {
        // Only the leaving entity's mining flag is removed; saved models are left for the
        // post-render handler or a level unload to clear.
        MINING.remove(event.getEntity().getId());
    }

    @SubscribeEvent
    public static void onLevelUnload(LevelEvent.Unload event) {
        // Both maps are cleared, so entity ids from an unloaded level cannot mark unrelated
        // entities in the next level as mining.
        MINING.clear();
        ORIGINAL_MODELS.clear();
    }

    private static boolean isSlimPatchVillager(LivingEntity living) {
        ResourceLocation key = BuiltInRegistries.ENTITY_TYPE.getKey(living.getType());
        if (key == null || !"slimpatch".equals(key.getNamespace())) {
            return false;
        }
        String path = key.getPath();
        return "male_villager".equals(path) || "female_villager".equals(path);
    }

    // Remembers the renderer's own model so the post-render hook can put it back.
    private static void swapRendererModel(LivingEntityRenderer<?, ?> renderer, HumanoidModel<?> originalModel) {
        ORIGINAL_MODELS.put(renderer, originalModel);
        // The wrapper is built around the original model instead of a separately baked model, so
        // the miner pose uses whichever model was in place, elf or not.
        setRendererModel(renderer, new MinerPoseHumanoidModel<>(originalModel));
    }

    private static void setRendererModel(LivingEntityRenderer<?, ?> renderer, HumanoidModel<?> model) {
        try {
            MODEL_FIELD.set(renderer, model);
        } catch (IllegalAccessException exception) {
            // setAccessible was already called, so this is unexpected; it is wrapped in an
            // unchecked exception so the render call fails loudly.
            throw new IllegalStateException("Failed to swap miner pose model", exception);
        }
    }

    // The renderer's model field is not publicly settable, so it is opened via reflection.
    private static Field resolveModelField() {
        // Resolved once during class initialisation; a failure here surfaces as an
        // ExceptionInInitializerError the first time the class is used.
        try {
            Field field = LivingEntityRenderer.class.getDeclaredField("model");
            field.setAccessible(true);
            return field;
        } catch (ReflectiveOperationException exception) {
            throw new IllegalStateException("Failed to resolve renderer model field", exception);
        }
    }
}
