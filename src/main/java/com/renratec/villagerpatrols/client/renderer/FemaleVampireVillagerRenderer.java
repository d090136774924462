/*
 * Draws female vampire villagers as female villagers, plus an eyes layer whose predicate accepts
 * every entity, so the glowing eyes draw whenever the body does.
 */
package com.renratec.villagerpatrols.client.renderer;

import com.renratec.villagerpatrols.entity.FemaleVampireVillagerEntity;

import net.minecraft.client.renderer.entity.EntityRendererProvider;

public class FemaleVampireVillagerRenderer extends FemaleVillagerRenderer<FemaleVampireVillagerEntity> {
    public FemaleVampireVillagerRenderer(EntityRendererProvider.Context context) {
        super(context);
        addLayer(new VampireEyesLayer<>(this, entity -> true));
    }
}
