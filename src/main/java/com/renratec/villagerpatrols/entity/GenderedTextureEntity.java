/*
 * Contract for entities that report a gender and a skin texture.
 */
package com.renratec.villagerpatrols.entity;

import net.minecraft.resources.ResourceLocation;

public interface GenderedTextureEntity {
    boolean isFemale();

    ResourceLocation getSkinTexture();
}
