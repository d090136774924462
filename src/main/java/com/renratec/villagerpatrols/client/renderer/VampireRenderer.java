/*
 * Draws vampires with the shared knight renderer plus one extra eyes layer, given a lambda that
 * returns true for every entity.
 */
package com.renratec.villagerpatrols.client.renderer;

import com.renratec.villagerpatrols.entity.VampireEntity;

import net.minecraft.client.renderer.entity.EntityRendererProvider;

public class VampireRenderer extends KnightRenderer<VampireEntity> {
    public VampireRenderer(EntityRendererProvider.Context context) {
        super(context);
        addLayer(new VampireEyesLayer<>(this, entity -> true));
    }
}
