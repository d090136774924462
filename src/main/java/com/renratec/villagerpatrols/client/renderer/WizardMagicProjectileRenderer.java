/*
 * Renders the wizard's spell projectile as a half-block textured quad, turned toward the camera
 * each frame and lit at full block light. render scales and rotates the pose stack and emits four
 * vertices through the vertex helper. It then restores the stack before the base renderer draws
 * anything else, such as a name tag.
 */
package com.renratec.villagerpatrols.client.renderer;

import com.renratec.villagerpatrols.entity.WizardMagicProjectileEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;

/**
 * Draws the spell as a glowing square that always faces the camera.
 */
public class WizardMagicProjectileRenderer extends EntityRenderer<WizardMagicProjectileEntity> {
    private static final ResourceLocation TEXTURE =
            ResourceLocation.fromNamespaceAndPath("villagerpatrols", "textures/entity/wizard_magic_projectile.png");
    /**
     * No back-face culling, so the quad shows from either side; cutout drops transparent texels
     * instead of blending them.
     */
    private static final RenderType RENDER_TYPE = RenderType.entityCutoutNoCull(TEXTURE);

    public WizardMagicProjectileRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    @Override
    protected int getBlockLightLevel(WizardMagicProjectileEntity entity, BlockPos pos) {
        // Lit like a light source wherever it flies.
        return 15;
    }

    @Override
    public void render(WizardMagicProjectileEntity entity, float entityYaw, float partialTick, PoseStack poseStack,
                       MultiBufferSource bufferSource, int packedLight) {
        poseStack.pushPose();
        poseStack.scale(0.5f, 0.5f, 0.5f);
        // Applying the camera's rotation turns the quad's face toward the viewer, whatever the
        // projectile's heading.
        poseStack.mulPose(this.entityRenderDispatcher.cameraOrientation());
        PoseStack.Pose pose = poseStack.last();
        VertexConsumer consumer = bufferSource.getBuffer(RENDER_TYPE);
        // A unit square centred on the entity, corners in counter-clockwise order.
        vertex(consumer, pose, packedLight, -0.5f, -0.5f, 0, 1);
        // V runs from 1 at the bottom to 0 at the top, so the texture stands upright.
        vertex(consumer, pose, packedLight, 0.5f, -0.5f, 1, 1);
        vertex(consumer, pose, packedLight, 0.5f, 0.5f, 1, 0);
        vertex(consumer, pose, packedLight, -0.5f, 0.5f, 0, 0);
        // Popped before super.render so the base renderer works with the unscaled, unrotated
        // stack.
        poseStack.popPose();
        super.render(entity, entityYaw, partialTick, poseStack, bufferSource, packedLight);
    }

    private static void vertex(VertexConsumer consumer, PoseStack.Pose pose, int light, float x, float y, float u, float v) {
        // Colour -1 sets every ARGB bit, giving opaque white that leaves the texture untinted. The
        // normal is a constant (0, 1, 0) transformed by the pose.
        consumer.addVertex(pose, x, y, 0.0f)
                .setColor(-1)
                .setUv(u, v)
                .setOverlay(OverlayTexture.NO_OVERLAY)
                .setLight(light)
                .setNormal(pose, 0.0f, 1.0f, 0.0f);
    }

    @Override
    public ResourceLocation getTextureLocation(WizardMagicProjectileEntity entity) {
        return TEXTURE;
    }
}
