/*
 * Draws bandits with the shared knight renderer unchanged, so they get its gendered models, skin
 * lookup and poses.
 */
package com.renratec.villagerpatrols.client.renderer;

import com.renratec.villagerpatrols.entity.BanditEntity;

import net.minecraft.client.renderer.entity.EntityRendererProvider;

public class BanditRenderer extends KnightRenderer<BanditEntity> {
    public BanditRenderer(EntityRendererProvider.Context context) { super(context); }
}
