/*
 * Draws male vampire villagers as male villagers, plus an eyes layer whose predicate accepts every
 * entity, so the glowing eyes draw whenever the body does.
 */
package com.renratec.villagerpatrols.client.renderer;

import com.renratec.villagerpatrols.entity.MaleVampireVillagerEntity;

import net.minecraft.client.renderer.entity.EntityRendererProvider;

public class MaleVampireVillagerRenderer extends MaleVillagerRenderer<MaleVampireVillagerEntity> {
    public MaleVampireVillagerRenderer(EntityRendererProvider.Context context) {
        super(context);
        addLayer(new VampireEyesLayer<>(this, entity -> true));
    }
}
