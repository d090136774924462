/*
 * Generic renderer for any mob that also reports a gender and skin texture; the bandit, shadow and
 * vampire renderers extend it. Each frame render picks the male or female villager-style model
 * from the entity's gender flag, lowers riders on horses and applies gender scaling inside a
 * pushed pose, then hands off to the standard mob render, which draws the held-item layer too.
 */
package com.renratec.villagerpatrols.client.renderer;

import com.renratec.villagerpatrols.client.model.CustomVillagerModelMale;
import com.renratec.villagerpatrols.client.model.FemaleVillagerModel;
import com.renratec.villagerpatrols.entity.GenderedTextureEntity;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.client.renderer.entity.layers.ItemInHandLayer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.animal.horse.Horse;

public class KnightRenderer<T extends Mob & GenderedTextureEntity> extends MobRenderer<T, HumanoidModel<T>> {

    private final HumanoidModel<T> maleModel;
    private final HumanoidModel<T> femaleModel;

    public KnightRenderer(EntityRendererProvider.Context context) {
        // The model given to super is replaced on the first render call; the maleModel and
        // femaleModel fields are what actually get drawn.
        super(context, new CustomVillagerModelMale<>(context.bakeLayer(CustomVillagerModelMale.LAYER_LOCATION)), 0.5f);
        maleModel   = new CustomVillagerModelMale<>(context.bakeLayer(CustomVillagerModelMale.LAYER_LOCATION));
        femaleModel = new FemaleVillagerModel<>(context.bakeLayer(FemaleVillagerModel.LAYER_LOCATION));
        this.addLayer(new ItemInHandLayer<>(this, context.getItemInHandRenderer()));
    }

    @Override public ResourceLocation getTextureLocation(T entity) { return entity.getSkinTexture(); }

    @Override
    public void render(T entity, float yaw, float partialTick, PoseStack poseStack, MultiBufferSource buffer, int light) {
        boolean female = entity.isFemale();
        this.model = female ? femaleModel : maleModel;
        poseStack.pushPose();
        if (entity.getVehicle() instanceof Horse) {
            // The translate precedes the scales, so the offset is in unscaled blocks: 0.4 down for
            // females, 0.42 for males.
            poseStack.translate(0, female ? -0.4f : -0.42f, 0);
        }
        if (female) {
            // Slightly smaller and slimmer.
            poseStack.scale(0.95f, 0.95f, 0.95f);
            // The scales multiply, leaving a female at 0.95×0.93 ≈ 0.88 in width and depth and
            // 0.95 in height.
            poseStack.scale(0.93f, 1.0f, 0.93f);
        } else {
            poseStack.scale(1.0f, 1.0f, 0.995f); // Male slightly thinner in depth
        }
        super.render(entity, yaw, partialTick, poseStack, buffer, light);
        poseStack.popPose();
    }
}
