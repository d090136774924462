/*
 * Female evil wizard layer on the vanilla humanoid mesh. Each frame it first takes the normal walk
 * and look pose, then switches to the casting pose while the entity reports it is casting fangs.
 */
package com.renratec.villagerpatrols.client.model;

import com.renratec.villagerpatrols.entity.EvilWizardEntity;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.resources.ResourceLocation;

/**
 * Female evil wizard body: the plain humanoid shape on a 64x64 skin; it raises
 * its arms while the entity casts fangs.
 */
public class EvilWizardModelFemale extends HumanoidModel<EvilWizardEntity> {
    /**
     * The constructor receives the root part that comes from baking this layer.
     */
    public static final ModelLayerLocation LAYER_LOCATION = new ModelLayerLocation(
            ResourceLocation.fromNamespaceAndPath("villagerpatrols", "evil_wizard_female"), "main");

    public EvilWizardModelFemale(ModelPart root) {
        super(root);
    }

    /**
     * This is the standard humanoid mesh with no inflation, at a 64 by 64 texture size.
     */
    public static LayerDefinition createBodyLayer() {
        return LayerDefinition.create(HumanoidModel.createMesh(CubeDeformation.NONE, 0.0F), 64, 64);
    }

    @Override
    public void setupAnim(EvilWizardEntity entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
        super.setupAnim(entity, limbSwing, limbSwingAmount, ageInTicks, netHeadYaw, headPitch);
        // The casting pose is applied after super.setupAnim so it replaces the arm rotations set
        // there. In the other order, the vanilla pose would overwrite it.
        if (entity.isCastingFangs()) {
            WizardCastingHumanoidModel.applyCastingPose(this, entity);
        }
    }
}
