/*
 * Tinted particle whose spawn speed is used as a position offset rather than a velocity. The
 * constructor places it at the spawn point plus the offset. Each tick then sets its position
 * directly along the straight line back to the spawn point, with no movement physics, gravity or
 * collision. The Provider creates one per spawn request with a random sprite, and subclasses reuse
 * the motion with their own colour.
 */
package com.renratec.villagerpatrols.client.particle;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.particle.TextureSheetParticle;
import net.minecraft.core.particles.SimpleParticleType;

/**
 * Violet magic mote. It appears offset from its spawn point by the given speed and drifts back
 * onto that point over its life, so motes gather around the wizard.
 */
public class WizardMagicParticle extends TextureSheetParticle {
    /**
     * These hold the spawn point, which the particle reaches at the end of its life.
     */
    private final double xStart;
    private final double yStart;
    private final double zStart;

    protected WizardMagicParticle(ClientLevel level, double x, double y, double z, double xd, double yd, double zd) {
        // This is the default violet tint. The nine-argument constructor lets subclasses pass
        // other colours.
        this(level, x, y, z, xd, yd, zd, 0.62F, 0.35F, 0.95F);
    }

    protected WizardMagicParticle(ClientLevel level, double x, double y, double z, double xd, double yd, double zd,
                                  float red, float green, float blue) {
        // The particle starts at the spawn point plus the offset, so its first frame is already
        // displaced. xd, yd and zd then hold that offset, not a speed, since tick never calls
        // move.
        super(level, x + xd, y + yd, z + zd);
        this.xStart = x;
        this.yStart = y;
        this.zStart = z;
        this.xd = xd;
        this.yd = yd;
        this.zd = zd;
        // This gives a lifetime of 40 to 49 ticks.
        this.lifetime = 40 + this.random.nextInt(10);
        this.setColor(red, green, blue);
    }

    @Override
    public void tick() {
        // The previous position is saved first so rendering can interpolate between this tick and
        // the last.
        this.xo = this.x;
        this.yo = this.y;
        this.zo = this.z;
        // The check uses age before the increment. With lifetime 40, the tick that raises age from
        // 39 to 40 sets remaining to 0 and puts the particle on the spawn point. The next tick
        // removes it.
        if (this.age++ >= this.lifetime) {
            this.remove();
            return;
        }
        // The offset shrinks from the full speed vector to nothing as the particle ages.
        double remaining = 1.0D - (double) this.age / this.lifetime;
        // For an offset of 0.5 on x and a lifetime of 40, the particle is at xStart+0.5 when
        // spawned, xStart+0.25 at age 20 and xStart at age 40.
        this.setPos(this.xStart + this.xd * remaining, this.yStart + this.yd * remaining, this.zStart + this.zd * remaining);
    }

    @Override
    public ParticleRenderType getRenderType() {
        // The translucent sheet lets the sprite's alpha blend with what lies behind it.
        return ParticleRenderType.PARTICLE_SHEET_TRANSLUCENT;
    }

    public static class Provider implements ParticleProvider<SimpleParticleType> {
        private final SpriteSet sprites;

        public Provider(SpriteSet sprites) {
            this.sprites = sprites;
        }

        @Override
        public Particle createParticle(SimpleParticleType type, ClientLevel level, double x, double y, double z,
                                       double xd, double yd, double zd) {
            // pickSprite chooses one random sprite from the set. tick never changes it, so each
            // mote keeps that sprite for its whole life.
            WizardMagicParticle particle = new WizardMagicParticle(level, x, y, z, xd, yd, zd);
            particle.pickSprite(this.sprites);
            return particle;
        }
    }
}
