package com.renratec.villagerpatrols.client.renderer;

import com.renratec.villagerpatrols.entity.OrcEntity;

import net.minecraft.client.renderer.entity.EntityRendererProvider;

/**
 * Orcs draw exactly like knights: same models, sizing and horse offset.
 */
public class OrcRenderer extends KnightRenderer<OrcEntity> {
    public OrcRenderer(EntityRendererProvider.Context context) { super(context); }
}
