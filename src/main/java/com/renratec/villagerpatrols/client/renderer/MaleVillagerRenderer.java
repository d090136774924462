package com.renratec.villagerpatrols.client.renderer;

import com.renratec.villagerpatrols.client.MinerPoseClientState;
import com.renratec.villagerpatrols.client.model.CustomVillagerModelMale;
import com.renratec.villagerpatrols.client.model.MinerPoseHumanoidModel;
import com.renratec.villagerpatrols.client.model.PrisonerPoseHumanoidModel;
import com.renratec.villagerpatrols.entity.MaleVillagerEntity;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.client.renderer.entity.layers.ItemInHandLayer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.animal.horse.Horse;

/**
 * Draws this mod's male villagers and the types built on them, with the miner and prisoner poses.
 * The wizard and vampire villager renderers extend it.
 */
public class MaleVillagerRenderer<T extends MaleVillagerEntity> extends MobRenderer<T, HumanoidModel<T>> {

    private final HumanoidModel<T> plainModel;
    private final HumanoidModel<T> minerModel;
    private final HumanoidModel<T> prisonerModel;

    public MaleVillagerRenderer(EntityRendererProvider.Context context) {
        super(context, new CustomVillagerModelMale<>(context.bakeLayer(CustomVillagerModelMale.LAYER_LOCATION)), 0.5f);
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
            poseStack.translate(0, -0.42f, 0);
        }
        poseStack.scale(1.0f, 1.0f, 0.995f); // Slightly thinner in depth
        super.render(entity, yaw, partialTick, poseStack, buffer, light);
        poseStack.popPose();
    }
}
