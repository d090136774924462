/*
 * Draws shadows with the shared knight renderer and adds the glowing-eyes layer after its
 * held-item layer.
 */
package com.renratec.villagerpatrols.client.renderer;

import com.renratec.villagerpatrols.entity.ShadowEntity;

import net.minecraft.client.renderer.entity.EntityRendererProvider;

public class ShadowRenderer extends KnightRenderer<ShadowEntity> {
    public ShadowRenderer(EntityRendererProvider.Context context) {
        super(context);
        addLayer(new ShadowEyesLayer<>(this));
    }
}
