/*
 * Draws elves with a male or female humanoid model chosen each frame from the entity's gender
 * flag, skinned with the texture the entity reports. render swaps the model, lowers riders on
 * horses and rescales, all inside its own pushed pose, before the standard mob render.
 */
package com.renratec.villagerpatrols.client.renderer;

import com.renratec.villagerpatrols.client.model.ElfModelFemale;
import com.renratec.villagerpatrols.client.model.ElfModelMale;
import com.renratec.villagerpatrols.entity.ElfEntity;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.client.renderer.entity.layers.ItemInHandLayer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.animal.horse.Horse;

public class ElfRenderer extends MobRenderer<ElfEntity, HumanoidModel<ElfEntity>> {

    private final HumanoidModel<ElfEntity> maleModel;
    private final HumanoidModel<ElfEntity> femaleModel;

    public ElfRenderer(EntityRendererProvider.Context context) {
        // The male model given to super serves only until the first render call replaces
        // this.model, and the two fields hold the models that get swapped in.
        super(context, new ElfModelMale<>(context.bakeLayer(ElfModelMale.LAYER_LOCATION)), 0.5f);
        maleModel   = new ElfModelMale<>(context.bakeLayer(ElfModelMale.LAYER_LOCATION));
        femaleModel = new ElfModelFemale<>(context.bakeLayer(ElfModelFemale.LAYER_LOCATION));
        this.addLayer(new ItemInHandLayer<>(this, context.getItemInHandRenderer()));
    }

    @Override
    public ResourceLocation getTextureLocation(ElfEntity entity) {
        return entity.getSkinTexture();
    }

    @Override
    public void render(ElfEntity entity, float yaw, float partialTick, PoseStack poseStack, MultiBufferSource buffer, int light) {
        boolean female = entity.isFemale();
        // Set before super.render because the held-item layer reads the model from this renderer,
        // so the item follows the chosen model's arm.
        this.model = female ? femaleModel : maleModel;

        poseStack.pushPose();
        if (entity.getVehicle() instanceof Horse) {
            poseStack.translate(0, female ? -0.4f : -0.42f, 0);
        }
        if (female) {
            // Slightly smaller and slimmer.
            poseStack.scale(0.95f, 0.95f, 0.95f);
            poseStack.scale(0.93f, 1.0f, 0.93f);
        } else {
            poseStack.scale(1.0f, 1.0f, 0.995f); // Male slightly thinner in depth
        }
        // Slightly taller and narrower than a default villager.
        poseStack.scale(0.94f, 1.06f, 0.94f);
        super.render(entity, yaw, partialTick, poseStack, buffer, light);
        poseStack.popPose();
    }
}
