// Stand-in for Minecraft 1.21.1's net.minecraft.core.particles.ParticleType, written for this project; not the game's code.
package net.minecraft.core.particles;

public abstract class ParticleType<T extends ParticleOptions> {
    protected ParticleType(boolean overrideLimiter) {
    }
}
