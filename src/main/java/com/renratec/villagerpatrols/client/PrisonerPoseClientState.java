/*
 * Tracks which entities the server has reported as restrained and, while each such entity is
 * drawn, swaps the renderer's humanoid model for a PrisonerPoseHumanoidModel that wraps it.
 * handlePayload fills the restrained set from network payloads. The render Pre handler saves the
 * renderer's current model and writes the wrapper into LivingEntityRenderer's "model" field by
 * reflection. The Post handler writes the saved model back, so the swap lasts for one entity's
 * draw. Entities leaving the level and level unloads drop the state.
 */
package com.renratec.villagerpatrols.client;

import com.renratec.villagerpatrols.client.model.PrisonerPoseHumanoidModel;
import com.renratec.villagerpatrols.compat.SlimPatchCompat;
import com.renratec.villagerpatrols.network.ClientboundPrisonerRestrainedPayload;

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
public final class PrisonerPoseClientState {
   /**
    * Maps client entity id to true; a false payload removes the key rather than storing false, so
    * a missing key means not restrained.
    */
   private static final Map<Integer, Boolean> RESTRAINED = new ConcurrentHashMap<>();
   /**
    * Holds the model each renderer had before a swap; entries are added by swapRendererModel and
    * removed by the Post handler, so they exist between Pre and Post of one draw.
    */
   private static final Map<LivingEntityRenderer<?, ?>, HumanoidModel<?>> ORIGINAL_MODELS = new ConcurrentHashMap<>();
   /**
    * Resolved once during class initialisation; a failed lookup throws IllegalStateException, so
    * the class never loads with a missing field.
    */
   private static final Field MODEL_FIELD = resolveModelField();

   private PrisonerPoseClientState() {
   }

   /**
    * For example, payload (42, true) stores 42 -> true, and a later (42, false) removes 42.
    */
   public static void handlePayload(ClientboundPrisonerRestrainedPayload payload) {
      if (payload.restrained()) {
         RESTRAINED.put(payload.entityId(), true);
      } else {
         RESTRAINED.remove(payload.entityId());
      }
   }

   @SubscribeEvent
   public static void onRenderLivingPre(RenderLivingEvent.Pre<?, ?> event) {
      LivingEntity entity = event.getEntity();
      // Boolean.TRUE.equals turns a missing id (null) into false; all three checks must pass
      // before the model is touched.
      if (SlimPatchCompat.isLoaded() && Boolean.TRUE.equals(RESTRAINED.get(entity.getId())) && isSlimPatchVillager(entity)) {
         // Skipping a model that is already the wrapper avoids wrapping twice and keeps the saved
         // original pointing at the real model.
         if (event.getRenderer().getModel() instanceof HumanoidModel<?> rawModel && !(rawModel instanceof PrisonerPoseHumanoidModel<?>)) {
            swapRendererModel(event.getRenderer(), rawModel);
         }
      }
   }

   @SubscribeEvent
   public static void onRenderLivingPost(RenderLivingEvent.Post<?, ?> event) {
      // remove both restores and clears the entry; renderers that were not swapped return null and
      // are left as they are.
      HumanoidModel<?> original = ORIGINAL_MODELS.remove(event.getRenderer());
      if (original != null) {
         setRendererModel(event.getRenderer(), original);
      }
   }

   @SubscribeEvent
   public static void onEntityLeaveLevel(EntityLeaveLevelEvent event) {
      // Drops the flag so a stale id does not pose a later entity that gets the same id.
      RESTRAINED.remove(event.getEntity().getId());
   }

   @SubscribeEvent
   public static void onLevelUnload(LevelEvent.Unload event) {
      // Ids are per level, so both maps are emptied whenever any level unloads.
      RESTRAINED.clear();
      ORIGINAL_MODELS.clear();
   }

   private static boolean isSlimPatchVillager(LivingEntity entity) {
      ResourceLocation key = BuiltInRegistries.ENTITY_TYPE.getKey(entity.getType());
      if (key == null) {
         return false;
      } else {
         String path;
         // Matches only slimpatch:male_villager or slimpatch:female_villager; path is assigned
         // inside the condition and read only after the namespace matches.
         return "slimpatch".equals(key.getNamespace())
            && ("male_villager".equals(path = key.getPath()) || "female_villager".equals(path));
      }
   }

   private static void swapRendererModel(LivingEntityRenderer<?, ?> renderer, HumanoidModel<?> originalModel) {
      // The original is saved before the field is overwritten so the Post handler can put it back.
      ORIGINAL_MODELS.put(renderer, originalModel);
      setRendererModel(renderer, new PrisonerPoseHumanoidModel<>(originalModel));
   }

   private static void setRendererModel(LivingEntityRenderer<?, ?> renderer, HumanoidModel<?> model) {
      try {
         MODEL_FIELD.set(renderer, model);
      } catch (IllegalAccessException e) {
         // After setAccessible this is not expected, but it is rethrown unchecked so a failed swap
         // is not silent.
         throw new IllegalStateException("Failed to swap prisoner pose model", e);
      }
   }

   private static Field resolveModelField() {
      try {
         // Looks the field up by the name "model" on LivingEntityRenderer itself; setAccessible
         // lets later set calls bypass Java access checks.
         Field field = LivingEntityRenderer.class.getDeclaredField("model");
         field.setAccessible(true);
         return field;
      } catch (ReflectiveOperationException e) {
         throw new IllegalStateException("Failed to resolve renderer model field", e);
      }
   }
}
