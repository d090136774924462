package com.renratec.villagerpatrols.client.renderer;

import com.renratec.villagerpatrols.entity.HumanSwordsmanEntity;

import net.minecraft.client.renderer.entity.EntityRendererProvider;

/**
 * Swordsmans draw exactly like human pillagers; the model poses the weapon they hold.
 */
public class HumanSwordsmanRenderer extends HumanPillagerRenderer<HumanSwordsmanEntity> {
    public HumanSwordsmanRenderer(EntityRendererProvider.Context context) { super(context); }
}
