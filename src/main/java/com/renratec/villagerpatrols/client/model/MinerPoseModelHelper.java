/*
 * Overwrites both arm rotations of a humanoid model with a swinging pose whose leading arm follows
 * the entity's main-hand side.
 */
package com.renratec.villagerpatrols.client.model;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;

public final class MinerPoseModelHelper {
    private MinerPoseModelHelper() {
    }

    public static void applyMiningPose(HumanoidModel<? extends LivingEntity> model, LivingEntity entity, float ageInTicks) {
        // Maps the sine to 0..1 with a period of about 19.6 ticks; at ageInTicks 0 it is 0.5,
        // giving a main arm pitch of -1.475 and a support arm pitch of -0.44, each plus a share of
        // head pitch.
        float miningSwing = (Mth.sin(ageInTicks * 0.32F) + 1.0F) * 0.5F;
        float mainArmXRot = -1.85F + miningSwing * 0.75F + model.head.xRot * 0.35F;
        float supportArmXRot = -0.35F - miningSwing * 0.18F + model.head.xRot * 0.1F;

        // The left-handed branch mirrors the right one by flipping the sign of each yaw offset and
        // roll.
        if (entity.getMainArm() == HumanoidArm.LEFT) {
            model.leftArm.xRot = mainArmXRot;
            model.leftArm.yRot = model.head.yRot + 0.08F;
            model.leftArm.zRot = -0.12F;
            model.rightArm.xRot = supportArmXRot;
            model.rightArm.yRot = model.head.yRot - 0.18F;
            model.rightArm.zRot = 0.08F;
        } else {
            model.rightArm.xRot = mainArmXRot;
            model.rightArm.yRot = model.head.yRot - 0.08F;
            model.rightArm.zRot = 0.12F;
            model.leftArm.xRot = supportArmXRot;
            model.leftArm.yRot = model.head.yRot + 0.18F;
            model.leftArm.zRot = -0.08F;
        }
    }
}
