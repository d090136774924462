/*
 * Keeps a seat entity paired with a renderer while never drawing it: the visibility check refuses
 * every time, so the empty render hook has nothing to do.
 */
package com.renratec.villagerpatrols.client.renderer;

import com.renratec.villagerpatrols.entity.CampingSeatEntity;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;

public final class CampingSeatRenderer extends EntityRenderer<CampingSeatEntity> {
    private static final ResourceLocation TEXTURE =
            ResourceLocation.withDefaultNamespace("textures/misc/white.png");

    public CampingSeatRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    @Override
    public boolean shouldRender(CampingSeatEntity entity, Frustum camera,
                                double camX, double camY, double camZ) {
        // Returning false for every entity and camera position makes the dispatcher skip the seat
        // each frame, so no body, shadow or name tag is drawn.
        return false;
    }

    @Override
    public void render(CampingSeatEntity entity, float entityYaw, float partialTick, PoseStack poseStack,
                       MultiBufferSource bufferSource, int packedLight) {
        // Intentionally empty; the entity is never drawn.
    }

    @Override
    public ResourceLocation getTextureLocation(CampingSeatEntity entity) {
        // The abstract method must return a location, but this texture is never bound because
        // nothing is drawn.
        return TEXTURE;
    }
}
