/*
 * Wraps a HumanoidModel so the mob keeps its normal head, body and leg animation while both arms
 * are held in one fixed pose. The wrapper is built from the delegate's own parts, so arm angles
 * set here after the delegate's setupAnim are what the delegate renders. prepareMobModel passes
 * the render state callers set on this wrapper to the delegate before that animation runs.
 */
package com.renratec.villagerpatrols.client.model;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.List;
import java.util.Map;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.world.entity.LivingEntity;

public class PrisonerPoseHumanoidModel<T extends LivingEntity> extends HumanoidModel<T> {
    private final HumanoidModel<T> delegate;

    public PrisonerPoseHumanoidModel(HumanoidModel<T> delegate) {
        // Sharing the parts by name instead of building new ones is what lets drawing through the
        // delegate show the rotations set in setupAnim.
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
        // Without this copy the delegate would animate from its own fields, not the values the
        // renderer set on the wrapper.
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
        // These angles ignore every animation input, so the arms stay still while walking or
        // attacking. The left arm's yaw and roll are the right arm's negated, making the pose
        // symmetric. The degree values are converted because part angles are in radians.
        rightArm.xRot = (float) Math.toRadians(-45.0);
        rightArm.yRot = (float) Math.toRadians(-32.0);
        rightArm.zRot = (float) Math.toRadians(8.0);
        leftArm.xRot = (float) Math.toRadians(-45.0);
        leftArm.yRot = (float) Math.toRadians(32.0);
        leftArm.zRot = (float) Math.toRadians(-8.0);
    }

    @Override
    public void renderToBuffer(PoseStack poseStack, VertexConsumer buffer, int packedLight, int packedOverlay, int color) {
        delegate.renderToBuffer(poseStack, buffer, packedLight, packedOverlay, color);
    }
}
