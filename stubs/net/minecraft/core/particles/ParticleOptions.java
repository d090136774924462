// Stand-in for Minecraft 1.21.1's net.minecraft.core.particles.ParticleOptions, written for this project; not the game's code.
package net.minecraft.core.particles;

public interface ParticleOptions {
    ParticleType<?> getType();
}
