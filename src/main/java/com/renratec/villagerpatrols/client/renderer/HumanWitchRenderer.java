/*
 * Draws human witches with a single female villager model, the entity's own skin texture and a
 * held-item layer. It shrinks them inside a pose-stack push and pop before MobRenderer draws the
 * body and layers.
 */
package com.renratec.villagerpatrols.client.renderer;

import com.renratec.villagerpatrols.client.model.FemaleVillagerModel;
import com.renratec.villagerpatrols.entity.HumanWitchEntity;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.client.renderer.entity.layers.ItemInHandLayer;
import net.minecraft.resources.ResourceLocation;

/**
 * Human witches are always women, drawn with the female villager model and the female knight
 * sizing.
 */
public class HumanWitchRenderer extends MobRenderer<HumanWitchEntity, HumanoidModel<HumanWitchEntity>> {

    /**
     * There is one fixed model, so render needs no model swap.
     */
    public HumanWitchRenderer(EntityRendererProvider.Context context) {
        super(context, new FemaleVillagerModel<>(context.bakeLayer(FemaleVillagerModel.LAYER_LOCATION)), 0.5f);
        this.addLayer(new ItemInHandLayer<>(this, context.getItemInHandRenderer()));
    }

    @Override public ResourceLocation getTextureLocation(HumanWitchEntity entity) { return entity.getSkinTexture(); }

    @Override
    public void render(HumanWitchEntity entity, float yaw, float partialTick, PoseStack poseStack, MultiBufferSource buffer, int light) {
        poseStack.pushPose();
        // Slightly smaller and slimmer.
        poseStack.scale(0.95f, 0.95f, 0.95f);
        // The two scales multiply: width and depth end at 0.95 × 0.93 ≈ 0.88 of normal, and height
        // at 0.95.
        poseStack.scale(0.93f, 1.0f, 0.93f);
        super.render(entity, yaw, partialTick, poseStack, buffer, light);
        // Restores the stack so the scaling does not reach later draws.
        poseStack.popPose();
    }
}
