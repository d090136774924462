/*
 * Adds a glowing-eyes overlay: the parent's current model is drawn again with one fixed eye
 * texture through the eyes render type, which shows it at full brightness whatever the light
 * level.
 */
package com.renratec.villagerpatrols.client.renderer;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.EyesLayer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;

public class ShadowEyesLayer<T extends Entity, M extends EntityModel<T>> extends EyesLayer<T, M> {

    private static final RenderType SHADOW_EYES = RenderType.eyes(
            ResourceLocation.fromNamespaceAndPath("villagerpatrols", "textures/entity/shadow/shadow_eyes.png"));

    public ShadowEyesLayer(RenderLayerParent<T, M> renderer) {
        super(renderer);
    }

    @Override
    public RenderType renderType() {
        return SHADOW_EYES;
    }
}
