/*
 * Female human evoker layer on the vanilla humanoid mesh. It accepts any LivingEntity. After the
 * normal pose is set, it checks at runtime whether the entity is an illager in the SPELLCASTING
 * arm pose and, if so, lays the casting pose over it.
 */
package com.renratec.villagerpatrols.client.model;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.AbstractIllager;

/**
 * Female human evoker body: the plain humanoid shape on a 64x64 skin; it raises
 * its arms while the illager's arm pose says it is spellcasting.
 */
public class HumanEvokerModelFemale<T extends LivingEntity> extends HumanoidModel<T> {
    /**
     * The constructor receives the root part that comes from baking this layer.
     */
    public static final ModelLayerLocation LAYER_LOCATION = new ModelLayerLocation(
            ResourceLocation.fromNamespaceAndPath("villagerpatrols", "human_evoker_female"), "main");

    public HumanEvokerModelFemale(ModelPart root) {
        super(root);
    }

    public static LayerDefinition createBodyLayer() {
        // This is the standard humanoid mesh with no inflation, at a 64 by 64 texture size.
        return LayerDefinition.create(HumanoidModel.createMesh(CubeDeformation.NONE, 0.0F), 64, 64);
    }

    @Override
    public void setupAnim(T entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
        super.setupAnim(entity, limbSwing, limbSwingAmount, ageInTicks, netHeadYaw, headPitch);
        // T can be any LivingEntity, so the instanceof test is needed; entities that are not
        // illagers keep the vanilla pose. The pose runs after super.setupAnim so its arm rotations
        // are the ones drawn.
        if (entity instanceof AbstractIllager illager && illager.getArmPose() == AbstractIllager.IllagerArmPose.SPELLCASTING) {
            WizardCastingHumanoidModel.applyCastingPose(this, entity);
        }
    }
}
