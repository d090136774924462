/*
 * For slimpatch villagers that FantasyVillagerSupport marks as elves, temporarily replaces the
 * shared renderer's model with a freshly baked male or female elf model for one entity's render,
 * then puts the original back. The pre-render handler writes the elf model into
 * LivingEntityRenderer's private model field through reflection and records the replaced model in
 * ORIGINAL_MODELS, keyed by renderer. The post-render handler removes that entry and writes it
 * back. One renderer serves every entity of its type, so skipping the restore would leave the elf
 * model on the next non-elf villager. All saved originals are dropped when an entity leaves a
 * client level or when a level unloads.
 */
package com.renratec.villagerpatrols.client;

import com.renratec.villagerpatrols.client.model.ElfModelFemale;
import com.renratec.villagerpatrols.client.model.ElfModelMale;
import com.renratec.villagerpatrols.compat.SlimPatchCompat;
import com.renratec.villagerpatrols.entity.FantasyVillagerSupport;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderLivingEvent;
import net.neoforged.neoforge.event.entity.EntityLeaveLevelEvent;
import net.neoforged.neoforge.event.level.LevelEvent;

/**
 * With no bus argument, these handlers sit on the game event bus, where the render, entity and
 * level events below are posted.
 */
@EventBusSubscriber(modid = "villagerpatrols", value = Dist.CLIENT)
public final class FantasyVillagerClientState {
    /**
     * Holds at most one saved model per renderer, between the pre and post events of a single
     * render. The pre handler never stores an elf model here, because it returns early when the
     * current model is already one.
     */
    private static final Map<LivingEntityRenderer<?, ?>, HumanoidModel<?>> ORIGINAL_MODELS = new ConcurrentHashMap<>();
    /**
     * Resolved once when the class initialises; if the lookup throws, that IllegalStateException
     * surfaces as an ExceptionInInitializerError the first time the class is used.
     */
    private static final Field MODEL_FIELD = resolveModelField();

    private FantasyVillagerClientState() {
    }

    // Swaps first and restores last, so a pose model that wraps the elf model (a mining elf) is
    // undone before the real model is put back.
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onRenderLivingPre(RenderLivingEvent.Pre<?, ?> event) {
        LivingEntity living = event.getEntity();
        // Pattern-matching to Mob is needed because FantasyVillagerSupport takes a Mob; any entity
        // that fails a check renders with its renderer unchanged.
        if (!SlimPatchCompat.isLoaded()
                || !(living instanceof Mob mob)
                || !isSlimPatchVillager(living)
                || !FantasyVillagerSupport.isVisualElfVillager(mob)) {
            return;
        }
        LivingEntityRenderer<?, ?> renderer = event.getRenderer();
        Object rawModel = renderer.getModel();
        if (!(rawModel instanceof HumanoidModel<?> model)) {
            return;
        }
        // Returning here when an elf model is already installed keeps ORIGINAL_MODELS from
        // recording an elf model as the renderer's original.
        if (model instanceof ElfModelMale<?> || model instanceof ElfModelFemale<?>) {
            return;
        }
        // The gender comes from the entity type's registry path, for example female_villager
        // selects ElfModelFemale and male_villager selects ElfModelMale.
        swapRendererModel(renderer, model, isFemaleVillager(living));
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onRenderLivingPost(RenderLivingEvent.Post<?, ?> event) {
        LivingEntityRenderer<?, ?> renderer = event.getRenderer();
        // remove returns null for renderers that were not swapped in the pre event, so every other
        // render leaves the renderer as it is.
        HumanoidModel<?> original = ORIGINAL_MODELS.remove(renderer);
        if (original != null) {
            setRendererModel(renderer, original);
        }
    }

    @SubscribeEvent
    public static void onEntityLeaveLevel(EntityLeaveLevelEvent event) {
        // Any entity leaving a client level drops every saved original, not only elf villagers.
        if (event.getLevel().isClientSide()) {
            ORIGINAL_MODELS.clear();
        }
    }

    @SubscribeEvent
    public static void onLevelUnload(LevelEvent.Unload event) {
        // Clears regardless of which side's level unloaded, so no renderer keeps a pointer back to
        // an old original model.
        ORIGINAL_MODELS.clear();
    }

    private static boolean isSlimPatchVillager(LivingEntity living) {
        // Only the slimpatch namespace with exactly these two paths qualifies; for example,
        // slimpatch:male_villager passes and minecraft:villager does not.
        ResourceLocation key = BuiltInRegistries.ENTITY_TYPE.getKey(living.getType());
        if (key == null || !"slimpatch".equals(key.getNamespace())) {
            return false;
        }
        String path = key.getPath();
        return "male_villager".equals(path) || "female_villager".equals(path);
    }

    private static boolean isFemaleVillager(LivingEntity living) {
        ResourceLocation key = BuiltInRegistries.ENTITY_TYPE.getKey(living.getType());
        // Checks only the path, not the namespace. That is enough here because it is only reached
        // after isSlimPatchVillager has accepted the entity.
        return key != null && "female_villager".equals(key.getPath());
    }

    // Remembers the renderer's own model so the post-render hook can put it back.
    private static void swapRendererModel(LivingEntityRenderer<?, ?> renderer, HumanoidModel<?> originalModel, boolean femaleVillager) {
        ORIGINAL_MODELS.put(renderer, originalModel);
        // A new elf model is baked from its layer definition on every swap, so each rendered frame
        // of an elf villager builds a new model part tree.
        setRendererModel(renderer, femaleVillager
                ? new ElfModelFemale<>(Minecraft.getInstance().getEntityModels().bakeLayer(ElfModelFemale.LAYER_LOCATION)) : new ElfModelMale<>(Minecraft.getInstance().getEntityModels().bakeLayer(ElfModelMale.LAYER_LOCATION)));
    }

    private static void setRendererModel(LivingEntityRenderer<?, ?> renderer, HumanoidModel<?> model) {
        try {
            MODEL_FIELD.set(renderer, model);
        } catch (IllegalAccessException exception) {
            // setAccessible was already called, so this is unexpected; it is wrapped in an
            // unchecked exception so the render call fails loudly.
            throw new IllegalStateException("Failed to swap fantasy villager model", exception);
        }
    }

    // The renderer's model field is not publicly settable, so it is opened via reflection.
    private static Field resolveModelField() {
        try {
            Field field = LivingEntityRenderer.class.getDeclaredField("model");
            field.setAccessible(true);
            return field;
        } catch (ReflectiveOperationException exception) {
            throw new IllegalStateException("Failed to resolve renderer model field", exception);
        }
    }
}
