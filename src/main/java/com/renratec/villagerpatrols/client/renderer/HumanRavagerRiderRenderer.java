/*
 * Draws ravager riders with the human pillager models, picking male or female each frame from the
 * entity's gender flag and using the skin texture the entity reports. render swaps the model,
 * lowers the rider half a block when its vehicle is a Ravager and scales by gender, all within its
 * own pushed pose, before the standard mob render.
 */
package com.renratec.villagerpatrols.client.renderer;

import com.renratec.villagerpatrols.client.model.HumanPillagerModelFemale;
import com.renratec.villagerpatrols.client.model.HumanPillagerModelMale;
import com.renratec.villagerpatrols.entity.HumanRavagerRiderEntity;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.client.renderer.entity.layers.ItemInHandLayer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.monster.Ravager;

public class HumanRavagerRiderRenderer
        extends MobRenderer<HumanRavagerRiderEntity, HumanoidModel<HumanRavagerRiderEntity>> {

    private final HumanoidModel<HumanRavagerRiderEntity> maleModel;
    private final HumanoidModel<HumanRavagerRiderEntity> femaleModel;

    public HumanRavagerRiderRenderer(EntityRendererProvider.Context context) {
        // The male model handed to super is only the starting model; render reassigns this.model
        // from the two fields every frame.
        super(context,
              new HumanPillagerModelMale<>(context.bakeLayer(HumanPillagerModelMale.LAYER_LOCATION)),
              0.5f);
        maleModel   = new HumanPillagerModelMale<>(context.bakeLayer(HumanPillagerModelMale.LAYER_LOCATION));
        femaleModel = new HumanPillagerModelFemale<>(context.bakeLayer(HumanPillagerModelFemale.LAYER_LOCATION));
        this.addLayer(new ItemInHandLayer<>(this, context.getItemInHandRenderer()));
    }

    @Override
    public ResourceLocation getTextureLocation(HumanRavagerRiderEntity entity) {
        return entity.getSkinTexture();
    }

    @Override
    public void render(HumanRavagerRiderEntity entity, float yaw, float partialTick,
                       PoseStack poseStack, MultiBufferSource buffer, int light) {
        // Assigned before super.render because the held-item layer reads the model from this
        // renderer.
        this.model = entity.isFemale() ? femaleModel : maleModel;

        poseStack.pushPose();
        // The drop applies to both genders and only on a Ravager; horses or any other vehicle get
        // no offset here.
        if (entity.getVehicle() instanceof Ravager) {
            poseStack.translate(0.0f, -0.5f, 0.0f); // sit lower on the ravager
        }
        if (entity.isFemale()) {
            poseStack.scale(0.95f, 0.95f, 0.95f); // slightly smaller
        } else {
            poseStack.scale(1.0f, 1.0f, 0.995f); // Male slightly thinner in depth
        }
        super.render(entity, yaw, partialTick, poseStack, buffer, light);
        // Popping restores the pose stack so the translate and scale do not carry over to later
        // draws.
        poseStack.popPose();
    }
}
