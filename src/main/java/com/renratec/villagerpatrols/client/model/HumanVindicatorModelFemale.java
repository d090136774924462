/*
 * Female human vindicator layer on the vanilla humanoid mesh. Before each frame's animation, it
 * sets both arm poses through HumanPillagerModelMale.applyIllagerArmPose.
 */
package com.renratec.villagerpatrols.client.model;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;

/**
 * Female human vindicator body: the plain humanoid shape on a 64x64 skin, with the
 * illager's arm pose as the pillager model takes it.
 */
public class HumanVindicatorModelFemale<T extends LivingEntity> extends HumanoidModel<T> {
    /**
     * The constructor receives the root part that comes from baking this layer.
     */
    public static final ModelLayerLocation LAYER_LOCATION = new ModelLayerLocation(
            ResourceLocation.fromNamespaceAndPath("villagerpatrols", "human_vindicator_female"), "main");

    public HumanVindicatorModelFemale(ModelPart root) {
        super(root);
    }

    public static LayerDefinition createBodyLayer() {
        return LayerDefinition.create(HumanoidModel.createMesh(CubeDeformation.NONE, 0.0F), 64, 64);
    }

    @Override
    public void prepareMobModel(T entity, float limbSwing, float limbSwingAmount, float partialTick) {
        // The living-entity renderer calls prepareMobModel before setupAnim, which reads
        // rightArmPose and leftArmPose. Both arms are set on every call, so a pose cannot carry
        // over from the previous entity drawn with this shared model.
        HumanPillagerModelMale.applyIllagerArmPose(this, entity);
        super.prepareMobModel(entity, limbSwing, limbSwingAmount, partialTick);
    }
}
