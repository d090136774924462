/*
 * Draws horsemen with the human pillager models, picking male or female each frame from the
 * entity's gender flag and using the skin texture the entity reports. render swaps the model,
 * drops the rider when mounted on a horse and scales by gender inside a pushed pose, then runs the
 * standard mob render.
 */
package com.renratec.villagerpatrols.client.renderer;

import com.renratec.villagerpatrols.client.model.HumanPillagerModelFemale;
import com.renratec.villagerpatrols.client.model.HumanPillagerModelMale;
import com.renratec.villagerpatrols.entity.HumanHorsemanEntity;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.client.renderer.entity.layers.ItemInHandLayer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.animal.horse.Horse;

public class HumanHorsemanRenderer extends MobRenderer<HumanHorsemanEntity, HumanoidModel<HumanHorsemanEntity>> {

    private final HumanoidModel<HumanHorsemanEntity> maleModel;
    private final HumanoidModel<HumanHorsemanEntity> femaleModel;

    public HumanHorsemanRenderer(EntityRendererProvider.Context context) {
        // The model passed to super is replaced on the first render call, so the two fields are
        // the models that actually get drawn.
        super(context, new HumanPillagerModelMale<>(context.bakeLayer(HumanPillagerModelMale.LAYER_LOCATION)), 0.5f);
        maleModel   = new HumanPillagerModelMale<>(context.bakeLayer(HumanPillagerModelMale.LAYER_LOCATION));
        femaleModel = new HumanPillagerModelFemale<>(context.bakeLayer(HumanPillagerModelFemale.LAYER_LOCATION));
        this.addLayer(new ItemInHandLayer<>(this, context.getItemInHandRenderer()));
    }

    @Override public ResourceLocation getTextureLocation(HumanHorsemanEntity entity) { return entity.getSkinTexture(); }

    @Override
    public void render(HumanHorsemanEntity entity, float yaw, float partialTick, PoseStack poseStack, MultiBufferSource buffer, int light) {
        // Chosen before super.render so the held-item layer, which reads the model from this
        // renderer, matches the drawn body.
        this.model = entity.isFemale() ? femaleModel : maleModel;
        poseStack.pushPose();
        if (entity.getVehicle() instanceof Horse) {
            // The translate comes before any scale, so the drop is in unscaled blocks: 0.4 for a
            // female rider, 0.42 for a male.
            poseStack.translate(0, entity.isFemale() ? -0.4f : -0.42f, 0);
        }
        if (entity.isFemale()) {
            // Unlike the knight and elf renderers, females here get only this uniform 0.95 scale,
            // with no extra slimming of width and depth.
            poseStack.scale(0.95f, 0.95f, 0.95f); // slightly smaller
        } else {
            poseStack.scale(1.0f, 1.0f, 0.995f);  // Male slightly thinner in depth
        }
        super.render(entity, yaw, partialTick, poseStack, buffer, light);
        poseStack.popPose();
    }
}
