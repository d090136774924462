/*
 * Draws evil wizards with a male or female humanoid model picked each frame from the entity's
 * gender flag, skinned by the texture the entity reports. render swaps the model and applies
 * gender scaling before the standard mob render; unlike the riding renderers it never offsets for
 * a vehicle.
 */
package com.renratec.villagerpatrols.client.renderer;

import com.renratec.villagerpatrols.client.model.EvilWizardModelFemale;
import com.renratec.villagerpatrols.client.model.EvilWizardModelMale;
import com.renratec.villagerpatrols.entity.EvilWizardEntity;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.client.renderer.entity.layers.ItemInHandLayer;
import net.minecraft.resources.ResourceLocation;

public class EvilWizardRenderer extends MobRenderer<EvilWizardEntity, HumanoidModel<EvilWizardEntity>> {

    private final HumanoidModel<EvilWizardEntity> maleModel;
    private final HumanoidModel<EvilWizardEntity> femaleModel;

    public EvilWizardRenderer(EntityRendererProvider.Context context) {
        // This male model is only the initial one; render replaces this.model with one of the two
        // fields before every draw.
        super(context, new EvilWizardModelMale(context.bakeLayer(EvilWizardModelMale.LAYER_LOCATION)), 0.5f);
        maleModel   = new EvilWizardModelMale(context.bakeLayer(EvilWizardModelMale.LAYER_LOCATION));
        femaleModel = new EvilWizardModelFemale(context.bakeLayer(EvilWizardModelFemale.LAYER_LOCATION));
        this.addLayer(new ItemInHandLayer<>(this, context.getItemInHandRenderer()));
    }

    @Override public ResourceLocation getTextureLocation(EvilWizardEntity entity) { return entity.getSkinTexture(); }

    @Override
    public void render(EvilWizardEntity entity, float yaw, float partialTick, PoseStack poseStack, MultiBufferSource buffer, int light) {
        boolean female = entity.isFemale();
        this.model = female ? femaleModel : maleModel;
        // The push and matching pop keep these scales from leaking onto whatever is drawn next
        // with the same pose stack.
        poseStack.pushPose();
        if (female) {
            // Slightly smaller and slimmer.
            poseStack.scale(0.95f, 0.95f, 0.95f);
            // The two scales multiply: a female ends at 0.95×0.93 ≈ 0.88 in width and depth and
            // 0.95 in height, while a male stays full size apart from 0.995 depth.
            poseStack.scale(0.93f, 1.0f, 0.93f);
        } else {
            // Male slightly thinner in depth.
            poseStack.scale(1.0f, 1.0f, 0.995f);
        }
        super.render(entity, yaw, partialTick, poseStack, buffer, light);
        poseStack.popPose();
    }
}
