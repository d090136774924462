// Stand-in for Minecraft 1.21.1's net.minecraft.client.model.HumanoidModel, written for this project; not the game's code.
package net.minecraft.client.model;

import com.mojang.blaze3d.vertex.PoseStack;
import java.util.List;
import java.util.function.Function;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;

public class HumanoidModel<T extends LivingEntity> extends AgeableListModel<T> implements ArmedModel, HeadedModel {
    private static final float DEG = (float) Math.PI / 180.0F;
    public final ModelPart head;
    public final ModelPart hat;
    public final ModelPart body;
    public final ModelPart rightArm;
    public final ModelPart leftArm;
    public final ModelPart rightLeg;
    public final ModelPart leftLeg;
    public ArmPose leftArmPose = ArmPose.EMPTY;
    public ArmPose rightArmPose = ArmPose.EMPTY;
    public boolean crouching;
    /**
     * Never read in this stub, unlike the game, whose setupAnim blends the arms and legs toward a
     * swimming stroke by this amount.
     */
    public float swimAmount;

    public HumanoidModel(ModelPart root) {
        this(root, RenderType::entityCutoutNoCull);
    }

    public HumanoidModel(ModelPart root, Function<ResourceLocation, RenderType> renderType) {
        super(renderType, true, 16.0F, 0.0F, 2.0F, 2.0F, 24.0F);
        this.head = root.getChild("head");
        this.hat = root.getChild("hat");
        this.body = root.getChild("body");
        this.rightArm = root.getChild("right_arm");
        this.leftArm = root.getChild("left_arm");
        this.rightLeg = root.getChild("right_leg");
        this.leftLeg = root.getChild("left_leg");
    }

    /** The usual 64-wide player/villager skin layout: head, hat, body, two arms, two legs. */
    public static MeshDefinition createMesh(CubeDeformation deformation, float yOffset) {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();
        root.addOrReplaceChild("head", CubeListBuilder.create().texOffs(0, 0).addBox(-4.0F, -8.0F, -4.0F, 8.0F, 8.0F, 8.0F, deformation),
                PartPose.offset(0.0F, yOffset, 0.0F));
        root.addOrReplaceChild("hat", CubeListBuilder.create().texOffs(32, 0).addBox(-4.0F, -8.0F, -4.0F, 8.0F, 8.0F, 8.0F, deformation.extend(0.5F)),
                PartPose.offset(0.0F, yOffset, 0.0F));
        root.addOrReplaceChild("body", CubeListBuilder.create().texOffs(16, 16).addBox(-4.0F, 0.0F, -2.0F, 8.0F, 12.0F, 4.0F, deformation),
                PartPose.offset(0.0F, yOffset, 0.0F));
        root.addOrReplaceChild("right_arm", CubeListBuilder.create().texOffs(40, 16).addBox(-3.0F, -2.0F, -2.0F, 4.0F, 12.0F, 4.0F, deformation),
                PartPose.offset(-5.0F, 2.0F + yOffset, 0.0F));
        root.addOrReplaceChild("left_arm", CubeListBuilder.create().texOffs(40, 16).mirror().addBox(-1.0F, -2.0F, -2.0F, 4.0F, 12.0F, 4.0F, deformation),
                PartPose.offset(5.0F, 2.0F + yOffset, 0.0F));
        root.addOrReplaceChild("right_leg", CubeListBuilder.create().texOffs(0, 16).addBox(-2.0F, 0.0F, -2.0F, 4.0F, 12.0F, 4.0F, deformation),
                PartPose.offset(-1.9F, 12.0F + yOffset, 0.0F));
        root.addOrReplaceChild("left_leg", CubeListBuilder.create().texOffs(0, 16).mirror().addBox(-2.0F, 0.0F, -2.0F, 4.0F, 12.0F, 4.0F, deformation),
                PartPose.offset(1.9F, 12.0F + yOffset, 0.0F));
        return mesh;
    }

    @Override
    protected Iterable<ModelPart> headParts() {
        return List.of(head);
    }

    @Override
    protected Iterable<ModelPart> bodyParts() {
        return List.of(body, rightArm, leftArm, rightLeg, leftLeg, hat);
    }

    @Override
    public void prepareMobModel(T entity, float limbSwing, float limbSwingAmount, float partialTick) {
        // This only calls super here; the game's HumanoidModel also sets swimAmount from the
        // entity's swim amount for this partial tick.
        super.prepareMobModel(entity, limbSwing, limbSwingAmount, partialTick);
    }

    @Override
    public void setupAnim(T entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
        head.yRot = netHeadYaw * DEG;
        head.xRot = headPitch * DEG;
        body.xRot = 0.0F;
        body.yRot = 0.0F;
        rightArm.z = 0.0F;
        leftArm.z = 0.0F;
        float walk = limbSwing * 0.6662F;
        rightArm.xRot = (float) Math.cos(walk + Math.PI) * limbSwingAmount;
        leftArm.xRot = (float) Math.cos(walk) * limbSwingAmount;
        rightArm.yRot = 0.0F;
        leftArm.yRot = 0.0F;
        rightArm.zRot = 0.0F;
        leftArm.zRot = 0.0F;
        rightLeg.xRot = (float) Math.cos(walk) * 1.4F * limbSwingAmount;
        leftLeg.xRot = (float) Math.cos(walk + Math.PI) * 1.4F * limbSwingAmount;
        rightLeg.yRot = 0.0F;
        leftLeg.yRot = 0.0F;
        rightLeg.zRot = 0.0F;
        leftLeg.zRot = 0.0F;
        if (riding) {
            rightArm.xRot -= (float) Math.PI / 5.0F;
            leftArm.xRot -= (float) Math.PI / 5.0F;
            rightLeg.xRot = -1.4F;
            rightLeg.yRot = (float) Math.PI / 10.0F;
            leftLeg.xRot = -1.4F;
            leftLeg.yRot = -(float) Math.PI / 10.0F;
        }
        poseArm(rightArm, rightArmPose, true);
        poseArm(leftArm, leftArmPose, false);
        if (attackTime > 0.0F) {
            // One swing of the main arm: raise and bring down over the attack time.
            ModelPart arm = getArm(entity.getMainArm());
            // This swing is simpler than the game's. The game also adds head pitch, arm yaw and
            // roll, mirrors the body turn for a left main arm and shifts both arm pivots with the
            // body.
            float swing = (float) Math.sin(Math.sqrt(attackTime) * Math.PI);
            arm.xRot -= swing * 1.2F;
            body.yRot = (float) Math.sin(Math.sqrt(attackTime) * Math.PI * 2.0) * 0.2F;
        }
        // Unlike the game, which also lowers the head, body and arms through their y offsets while
        // crouching, this stub never changes any part's y.
        if (crouching) {
            body.xRot = 0.5F;
            rightArm.xRot += 0.4F;
            leftArm.xRot += 0.4F;
            rightLeg.z = 4.0F;
            leftLeg.z = 4.0F;
        } else {
            rightLeg.z = 0.0F;
            leftLeg.z = 0.0F;
        }
        // Idle arm sway.
        rightArm.zRot += (float) Math.cos(ageInTicks * 0.09F) * 0.05F + 0.05F;
        // Only roll sways here, as on the right arm. The game's idle bob also moves both arms'
        // pitch.
        leftArm.zRot -= (float) Math.cos(ageInTicks * 0.09F) * 0.05F + 0.05F;
        hat.copyFrom(head);
    }

    private void poseArm(ModelPart arm, ArmPose pose, boolean right) {
        float side = right ? 1.0F : -1.0F;
        switch (pose) {
            case ITEM -> arm.xRot = arm.xRot * 0.5F - (float) Math.PI / 10.0F;
            case BLOCK -> {
                arm.xRot = arm.xRot * 0.5F - 0.94F;
                arm.yRot = -side * (float) Math.PI / 6.0F;
            }
            case BOW_AND_ARROW, CROSSBOW_HOLD, CROSSBOW_CHARGE, THROW_SPEAR -> {
                arm.xRot = -(float) Math.PI / 2.0F + head.xRot;
                arm.yRot = head.yRot - side * 0.1F;
            }
            case SPYGLASS, TOOT_HORN, BRUSH -> arm.xRot = -(float) Math.PI / 3.0F + head.xRot;
            default -> {
            }
        }
    }

    @Override
    public void translateToHand(HumanoidArm side, PoseStack poseStack) {
        getArm(side).translateAndRotate(poseStack);
    }

    protected ModelPart getArm(HumanoidArm side) {
        return side == HumanoidArm.LEFT ? leftArm : rightArm;
    }

    public enum ArmPose {
        EMPTY(false),
        ITEM(false),
        BLOCK(false),
        BOW_AND_ARROW(true),
        THROW_SPEAR(false),
        CROSSBOW_CHARGE(true),
        CROSSBOW_HOLD(true),
        SPYGLASS(false),
        TOOT_HORN(false),
        BRUSH(false);

        private final boolean twoHanded;

        ArmPose(boolean twoHanded) {
            this.twoHanded = twoHanded;
        }
    }
}
