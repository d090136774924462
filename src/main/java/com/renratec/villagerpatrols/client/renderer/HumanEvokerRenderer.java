/*
 * Draws human evokers, choosing a male or female model for each entity on every frame and taking
 * the skin texture from the entity itself. render swaps the chosen model into this.model and
 * scales the pose stack inside a push/pop pair. It then lets MobRenderer draw the body and the
 * held-item layer with that model. Both models are baked once in the constructor and reused for
 * every evoker this renderer draws.
 */
package com.renratec.villagerpatrols.client.renderer;

import com.renratec.villagerpatrols.client.model.HumanEvokerModelFemale;
import com.renratec.villagerpatrols.client.model.HumanEvokerModelMale;
import com.renratec.villagerpatrols.entity.HumanEvokerEntity;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.client.renderer.entity.layers.ItemInHandLayer;
import net.minecraft.resources.ResourceLocation;

public class HumanEvokerRenderer extends MobRenderer<HumanEvokerEntity, HumanoidModel<HumanEvokerEntity>> {

    /**
     * Baked once here and swapped into this.model on each draw; neither is rebuilt afterwards.
     */
    private final HumanoidModel<HumanEvokerEntity> maleModel;
    private final HumanoidModel<HumanEvokerEntity> femaleModel;

    public HumanEvokerRenderer(EntityRendererProvider.Context context) {
        // This model is only the initial value; render sets this.model before each draw.
        super(context, new HumanEvokerModelMale<>(context.bakeLayer(HumanEvokerModelMale.LAYER_LOCATION)), 0.5f);
        maleModel   = new HumanEvokerModelMale<>(context.bakeLayer(HumanEvokerModelMale.LAYER_LOCATION));
        femaleModel = new HumanEvokerModelFemale<>(context.bakeLayer(HumanEvokerModelFemale.LAYER_LOCATION));
        // The item layer reads the renderer's current model, so held items follow whichever model
        // render swaps in.
        this.addLayer(new ItemInHandLayer<>(this, context.getItemInHandRenderer()));
    }

    @Override public ResourceLocation getTextureLocation(HumanEvokerEntity entity) { return entity.getSkinTexture(); }

    @Override
    public void render(HumanEvokerEntity entity, float yaw, float partialTick, PoseStack poseStack, MultiBufferSource buffer, int light) {
        // The model swap must precede super.render, which uses the current model for the body and
        // the item layer.
        this.model = entity.isFemale() ? femaleModel : maleModel;
        // Pushed so the scale applies to this evoker only; popPose undoes it before the caller
        // draws anything else with the same stack.
        poseStack.pushPose();
        if (entity.isFemale()) {
            poseStack.scale(0.95f, 0.95f, 0.95f); // slightly smaller
        } else {
            poseStack.scale(1.0f, 1.0f, 0.995f);  // Male slightly thinner in depth
        }
        super.render(entity, yaw, partialTick, poseStack, buffer, light);
        poseStack.popPose();
    }
}
