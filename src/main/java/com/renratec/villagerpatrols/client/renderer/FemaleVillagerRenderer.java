package com.renratec.villagerpatrols.client.renderer;

import com.renratec.villagerpatrols.client.MinerPoseClientState;
import com.renratec.villagerpatrols.client.model.FemaleVillagerModel;
import com.renratec.villagerpatrols.client.model.MinerPoseHumanoidModel;
import com.renratec.villagerpatrols.client.model.PrisonerPoseHumanoidModel;
import com.renratec.villagerpatrols.entity.FemaleVillagerEntity;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.client.renderer.entity.layers.ItemInHandLayer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.animal.horse.Horse;

/**
 * Draws this mod's female villagers and the types built on them, with the miner and prisoner
 * poses. The wizard and vampire villager renderers extend it.
 */
public class FemaleVillagerRenderer<T extends FemaleVillagerEntity> extends MobRenderer<T, HumanoidModel<T>> {

    private final HumanoidModel<T> plainModel;
    private final HumanoidModel<T> minerModel;
    private final HumanoidModel<T> prisonerModel;

    public FemaleVillagerRenderer(EntityRendererProvider.Context context) {
        super(context, new FemaleVillagerModel<>(context.bakeLayer(FemaleVillagerModel.LAYER_LOCATION)), 0.5f);
        // The pose wrappers share the plain model's parts, so they draw the same body.
        plainModel = this.model;
        minerModel = new MinerPoseHumanoidModel<>(plainModel);
        prisonerModel = new PrisonerPoseHumanoidModel<>(plainModel);
        this.addLayer(new ItemInHandLayer<>(this, context.getItemInHandRenderer()));
    }

    @Override public ResourceLocation getTextureLocation(T entity) { return entity.getSkinTexture(); }

    /**
     * The model for this draw: a pose wrapper while the villager mines or is held prisoner,
     * otherwise the plain body.
     */
    protected HumanoidModel<T> chooseModel(T entity) {
        if (MinerPoseClientState.isMining(entity)) {
            return minerModel;
        }
        return entity.isPrisonerRestrained() ? prisonerModel : plainModel;
    }

    @Override
    public void render(T entity, float yaw, float partialTick, PoseStack poseStack, MultiBufferSource buffer, int light) {
        // Must be set before super.render, since the body and the item layer both draw from
        // this.model.
        this.model = chooseModel(entity);
        poseStack.pushPose();
        if (entity.getVehicle() instanceof Horse) {
            poseStack.translate(0, -0.4f, 0);
        }
        // Slightly smaller and slimmer, as the female knights.
        poseStack.scale(0.95f, 0.95f, 0.95f);
        poseStack.scale(0.93f, 1.0f, 0.93f);
        super.render(entity, yaw, partialTick, poseStack, buffer, light);
        poseStack.popPose();
    }
}
