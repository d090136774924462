/*
 * Draws human vindicators with a male or female model, chosen from isFemale on every frame, and a
 * skin texture the entity supplies. Each draw assigns the model and applies a scale for that
 * gender within its own pose-stack push and pop. It then delegates to MobRenderer, whose body pass
 * and held-item layer both use the assigned model. The two models are created once in the
 * constructor and shared by all vindicators.
 */
package com.renratec.villagerpatrols.client.renderer;

import com.renratec.villagerpatrols.client.model.HumanVindicatorModelFemale;
import com.renratec.villagerpatrols.client.model.HumanVindicatorModelMale;
import com.renratec.villagerpatrols.entity.HumanVindicatorEntity;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.client.renderer.entity.layers.ItemInHandLayer;
import net.minecraft.resources.ResourceLocation;

public class HumanVindicatorRenderer extends MobRenderer<HumanVindicatorEntity, HumanoidModel<HumanVindicatorEntity>> {

    private final HumanoidModel<HumanVindicatorEntity> maleModel;
    private final HumanoidModel<HumanVindicatorEntity> femaleModel;

    public HumanVindicatorRenderer(EntityRendererProvider.Context context) {
        // This model is only the initial value; render sets this.model before each draw.
        super(context, new HumanVindicatorModelMale<>(context.bakeLayer(HumanVindicatorModelMale.LAYER_LOCATION)), 0.5f);
        // This is a separate instance from the one given to super, so from the first render on,
        // the initial model is no longer drawn.
        maleModel   = new HumanVindicatorModelMale<>(context.bakeLayer(HumanVindicatorModelMale.LAYER_LOCATION));
        femaleModel = new HumanVindicatorModelFemale<>(context.bakeLayer(HumanVindicatorModelFemale.LAYER_LOCATION));
        this.addLayer(new ItemInHandLayer<>(this, context.getItemInHandRenderer()));
    }

    @Override public ResourceLocation getTextureLocation(HumanVindicatorEntity entity) { return entity.getSkinTexture(); }

    @Override
    public void render(HumanVindicatorEntity entity, float yaw, float partialTick, PoseStack poseStack, MultiBufferSource buffer, int light) {
        // The model swap must precede super.render, which uses the current model for the body and
        // the item layer.
        this.model = entity.isFemale() ? femaleModel : maleModel;
        poseStack.pushPose();
        if (entity.isFemale()) {
            poseStack.scale(0.95f, 0.95f, 0.95f); // slightly smaller
        } else {
            // Only depth shrinks: a part one block deep draws 0.995 blocks deep, while height and
            // width stay unchanged.
            poseStack.scale(1.0f, 1.0f, 0.995f);  // Male slightly thinner in depth
        }
        super.render(entity, yaw, partialTick, poseStack, buffer, light);
        poseStack.popPose();
    }
}
