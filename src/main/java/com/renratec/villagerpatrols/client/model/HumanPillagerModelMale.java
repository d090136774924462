package com.renratec.villagerpatrols.client.model;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.monster.AbstractIllager;

/**
 * Male human pillager body: the plain humanoid shape on a 64x64 skin. The swordsman, archer,
 * horseman and ravager rider use it too, so it takes the arm pose of the weapon held.
 */
public class HumanPillagerModelMale<T extends LivingEntity> extends HumanoidModel<T> {
    public static final ModelLayerLocation LAYER_LOCATION = new ModelLayerLocation(
            ResourceLocation.fromNamespaceAndPath("villagerpatrols", "human_pillager_male"), "main");

    public HumanPillagerModelMale(ModelPart root) {
        super(root);
    }

    public static LayerDefinition createBodyLayer() {
        return LayerDefinition.create(HumanoidModel.createMesh(CubeDeformation.NONE, 0.0F), 64, 64);
    }

    @Override
    public void prepareMobModel(T entity, float limbSwing, float limbSwingAmount, float partialTick) {
        applyIllagerArmPose(this, entity);
        super.prepareMobModel(entity, limbSwing, limbSwingAmount, partialTick);
    }

    /**
     * Holds a crossbow, a drawn bow or, while attacking, any other weapon the way the illager's own
     * arm pose says; otherwise the weapon hangs in the main hand. The pose goes on the main arm, so
     * left-handed mobs are mirrored.
     */
    public static void applyIllagerArmPose(HumanoidModel<?> model, LivingEntity entity) {
        HumanoidModel.ArmPose pose = HumanoidModel.ArmPose.EMPTY;
        if (entity instanceof AbstractIllager illager) {
            switch (illager.getArmPose()) {
                case CROSSBOW_HOLD -> pose = HumanoidModel.ArmPose.CROSSBOW_HOLD;
                case CROSSBOW_CHARGE -> pose = HumanoidModel.ArmPose.CROSSBOW_CHARGE;
                case BOW_AND_ARROW -> pose = HumanoidModel.ArmPose.BOW_AND_ARROW;
                case ATTACKING -> pose = HumanoidModel.ArmPose.ITEM;
                default -> {
                }
            }
        }
        boolean rightHanded = entity.getMainArm() == HumanoidArm.RIGHT;
        model.rightArmPose = rightHanded ? pose : HumanoidModel.ArmPose.EMPTY;
        model.leftArmPose = rightHanded ? HumanoidModel.ArmPose.EMPTY : pose;
    }
}
