/*
 * Wraps a HumanoidModel to raise both arms while the entity is casting, and otherwise leaves the
 * delegate's animation untouched. The constructor builds this model from the delegate's own parts,
 * so posing the delegate and drawing through it matches posing this wrapper. The static
 * applyCastingPose holds the pose itself and accepts any HumanoidModel.
 */
package com.renratec.villagerpatrols.client.model;

import com.renratec.villagerpatrols.client.WizardCastingClientState;
import com.renratec.villagerpatrols.entity.WizardEntitySupport;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.List;
import java.util.Map;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;

public class WizardCastingHumanoidModel<T extends LivingEntity> extends HumanoidModel<T> {
    private final HumanoidModel<T> delegate;

    public WizardCastingHumanoidModel(HumanoidModel<T> delegate) {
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
        // Copies state set on the wrapper into the delegate before its prepareMobModel, which
        // reads its own fields.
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
        // Checked each frame after the delegate's setupAnim, so when the check is false the arms
        // keep the delegate's ordinary motion.
        if (WizardCastingClientState.isCasting(entity)) {
            applyCastingPose(delegate, entity);
        }
    }

    @Override
    public void renderToBuffer(PoseStack poseStack, VertexConsumer buffer, int packedLight, int packedOverlay, int color) {
        delegate.renderToBuffer(poseStack, buffer, packedLight, packedOverlay, color);
    }

    /**
     * Only pitch and yaw are set, so roll keeps whatever the delegate's animation left. An entity
     * that is not a Mob always takes the male angles. In the male pose the right arm gets a pitch
     * of -130 degrees, about -2.27 radians, and a yaw of 20 degrees, mirrored to -20 on the left
     * arm.
     */
    public static void applyCastingPose(HumanoidModel<?> humanoidModel, LivingEntity entity) {
        boolean female = entity instanceof Mob mob && WizardEntitySupport.isFemale(mob);
        humanoidModel.rightArm.xRot = (float) Math.toRadians(female ? -125.0 : -130.0);
        humanoidModel.rightArm.yRot = (float) Math.toRadians(female ? 18.0 : 20.0);
        humanoidModel.leftArm.xRot = (float) Math.toRadians(female ? -125.0 : -130.0);
        humanoidModel.leftArm.yRot = (float) Math.toRadians(female ? -18.0 : -20.0);
    }
}
