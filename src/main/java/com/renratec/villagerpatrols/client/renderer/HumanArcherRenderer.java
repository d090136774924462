package com.renratec.villagerpatrols.client.renderer;

import com.renratec.villagerpatrols.entity.HumanArcherEntity;

import net.minecraft.client.renderer.entity.EntityRendererProvider;

/**
 * Archers draw exactly like human pillagers; the model poses the weapon they hold.
 */
public class HumanArcherRenderer extends HumanPillagerRenderer<HumanArcherEntity> {
    public HumanArcherRenderer(EntityRendererProvider.Context context) { super(context); }
}
