/*
 * Wraps an existing HumanoidModel so the mob keeps its normal animation while a repeating mining
 * swing replaces its arm angles. The constructor builds this model from the delegate's own parts,
 * so the head and arm fields here are the same objects the delegate poses and draws. Each frame,
 * prepareMobModel hands render state to the delegate. Then setupAnim lets the delegate pose
 * everything before the helper overwrites the arms, and renderToBuffer draws through the delegate.
 */
package com.renratec.villagerpatrols.client.model;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.List;
import java.util.Map;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.world.entity.LivingEntity;

public class MinerPoseHumanoidModel<T extends LivingEntity> extends HumanoidModel<T> {
    private final HumanoidModel<T> delegate;

    public MinerPoseHumanoidModel(HumanoidModel<T> delegate) {
        // The map keys are the child names HumanoidModel's constructor looks up, so both models
        // end up sharing these parts rather than holding separate ones.
        super(new ModelPart(List.of(), Map.of(
                "head", delegate.head,
                "hat", delegate.hat,
                "body", delegate.body,
                "right_arm", delegate.rightArm,
                "left_arm", delegate.leftArm,
                "right_leg", delegate.rightLeg,
                "left_leg", delegate.leftLeg
        )));
        this.delegate = delegate;
    }

    @Override
    public void prepareMobModel(T entity, float limbSwing, float limbSwingAmount, float partialTick) {
        // Renderers set these fields on the wrapper; copying them first keeps the delegate from
        // animating with stale values.
        delegate.attackTime = this.attackTime;
        delegate.riding = this.riding;
        delegate.young = this.young;
        delegate.crouching = this.crouching;
        delegate.swimAmount = this.swimAmount;
        delegate.leftArmPose = this.leftArmPose;
        delegate.rightArmPose = this.rightArmPose;
        delegate.prepareMobModel(entity, limbSwing, limbSwingAmount, partialTick);
    }

    @Override
    public void setupAnim(T entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
        delegate.setupAnim(entity, limbSwing, limbSwingAmount, ageInTicks, netHeadYaw, headPitch);
        // Runs after the delegate so its arm angles win; the head.xRot the helper reads is the
        // pitch the delegate just set.
        MinerPoseModelHelper.applyMiningPose(this, entity, ageInTicks);
    }

    @Override
    public void renderToBuffer(PoseStack poseStack, VertexConsumer buffer, int packedLight, int packedOverlay, int color) {
        delegate.renderToBuffer(poseStack, buffer, packedLight, packedOverlay, color);
    }
}
