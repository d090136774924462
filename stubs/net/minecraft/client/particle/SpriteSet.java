// Stand-in for Minecraft 1.21.1's net.minecraft.client.particle.SpriteSet, written for this project; not the game's code.
package net.minecraft.client.particle;

import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.util.RandomSource;

public interface SpriteSet {
    TextureAtlasSprite get(int particleAge, int particleMaxAge);

    TextureAtlasSprite get(RandomSource random);
}
