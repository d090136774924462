/*
 * Tracks which entities the server reports as casting and, while each such entity is drawn, swaps
 * the renderer's humanoid model for a WizardCastingHumanoidModel that wraps it. handlePayload
 * fills the casting set, and isCasting reads it for the render check and for other callers. The
 * render Pre handler saves the renderer's model and writes the wrapper into LivingEntityRenderer's
 * "model" field by reflection; the Post handler writes the saved model back, so the swap lasts one
 * entity's draw. Entities leaving the level and level unloads drop the state.
 */
package com.renratec.villagerpatrols.client;

import com.renratec.villagerpatrols.client.model.WizardCastingHumanoidModel;
import com.renratec.villagerpatrols.compat.SlimPatchCompat;
import com.renratec.villagerpatrols.entity.WizardEntitySupport;
import com.renratec.villagerpatrols.network.ClientboundWizardCastingPayload;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderLivingEvent;
import net.neoforged.neoforge.event.entity.EntityLeaveLevelEvent;
import net.neoforged.neoforge.event.level.LevelEvent;

@EventBusSubscriber(modid = "villagerpatrols", value = Dist.CLIENT)
public final class WizardCastingClientState {
   /**
    * Maps client entity id to true; a false payload removes the key, so a missing key means not
    * casting.
    */
   private static final Map<Integer, Boolean> CASTING = new ConcurrentHashMap<>();
   /**
    * Holds each renderer's model from swapRendererModel until the Post handler restores it.
    */
   private static final Map<LivingEntityRenderer<?, ?>, HumanoidModel<?>> ORIGINAL_MODELS = new ConcurrentHashMap<>();
   /**
    * Resolved once when the class loads; a failed lookup throws IllegalStateException.
    */
   private static final Field MODEL_FIELD = resolveModelField();

   private WizardCastingClientState() {
   }

   /**
    * For example, payload (7, true) stores 7 -> true, and (7, false) removes 7.
    */
   public static void handlePayload(ClientboundWizardCastingPayload payload) {
      if (payload.casting()) {
         CASTING.put(payload.entityId(), true);
      } else {
         CASTING.remove(payload.entityId());
      }
   }

   /**
    * A missing id gives null, which Boolean.TRUE.equals treats as false.
    */
   public static boolean isCasting(LivingEntity entity) {
      return Boolean.TRUE.equals(CASTING.get(entity.getId()));
   }

   @SubscribeEvent
   public static void onRenderLivingPre(RenderLivingEvent.Pre<?, ?> event) {
      LivingEntity entity = event.getEntity();
      // Only Mob instances reach the wizard check, so players and other non-Mob living entities
      // never get the casting pose; the villager type must also be slimpatch's.
      if (SlimPatchCompat.isLoaded() && isCasting(entity) && entity instanceof Mob mob && isSlimPatchVillager(entity) && WizardEntitySupport.isVisualExternalWizardVillager(mob)) {
         // Skipping a model that is already the wrapper prevents double wrapping and keeps the
         // saved original intact.
         if (event.getRenderer().getModel() instanceof HumanoidModel<?> rawModel && !(rawModel instanceof WizardCastingHumanoidModel<?>)) {
            swapRendererModel(event.getRenderer(), rawModel);
         }
      }
   }

   @SubscribeEvent
   public static void onRenderLivingPost(RenderLivingEvent.Post<?, ?> event) {
      // remove restores and clears in one step; renderers that were not swapped return null and
      // stay unchanged.
      HumanoidModel<?> original = ORIGINAL_MODELS.remove(event.getRenderer());
      if (original != null) {
         setRendererModel(event.getRenderer(), original);
      }
   }

   @SubscribeEvent
   public static void onEntityLeaveLevel(EntityLeaveLevelEvent event) {
      // Clears the flag so an id reused later does not start in the casting pose.
      CASTING.remove(event.getEntity().getId());
   }

   @SubscribeEvent
   public static void onLevelUnload(LevelEvent.Unload event) {
      // Ids belong to one level, so both maps are emptied on any level unload.
      CASTING.clear();
      ORIGINAL_MODELS.clear();
   }

   private static boolean isSlimPatchVillager(LivingEntity entity) {
      ResourceLocation key = BuiltInRegistries.ENTITY_TYPE.getKey(entity.getType());
      if (key == null) {
         return false;
      } else {
         String path;
         // True only for slimpatch:male_villager or slimpatch:female_villager; path is read only
         // after the namespace matches.
         return "slimpatch".equals(key.getNamespace())
            && ("male_villager".equals(path = key.getPath()) || "female_villager".equals(path));
      }
   }

   private static void swapRendererModel(LivingEntityRenderer<?, ?> renderer, HumanoidModel<?> originalModel) {
      // Saving first lets the Post handler restore the exact model that was replaced.
      ORIGINAL_MODELS.put(renderer, originalModel);
      setRendererModel(renderer, new WizardCastingHumanoidModel<>(originalModel));
   }

   private static void setRendererModel(LivingEntityRenderer<?, ?> renderer, HumanoidModel<?> model) {
      try {
         MODEL_FIELD.set(renderer, model);
      } catch (IllegalAccessException e) {
         // Rethrown unchecked so a failed write surfaces instead of leaving the wrong model
         // silently.
         throw new IllegalStateException("Failed to swap wizard pose model", e);
      }
   }

   private static Field resolveModelField() {
      try {
         // Finds the field named "model" declared on LivingEntityRenderer; setAccessible allows
         // the later set calls.
         Field field = LivingEntityRenderer.class.getDeclaredField("model");
         field.setAccessible(true);
         return field;
      } catch (ReflectiveOperationException e) {
         throw new IllegalStateException("Failed to resolve renderer model field", e);
      }
   }
}
