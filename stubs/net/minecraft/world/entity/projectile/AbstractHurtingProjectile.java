// Stand-in for Minecraft 1.21.1's net.minecraft.world.entity.projectile.AbstractHurtingProjectile, written for this project; not the game's code.
package net.minecraft.world.entity.projectile;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * A self-propelled projectile (fireball-like): no gravity; each tick it gains accelerationPower along its heading,
 * loses 5 % to drag, leaves its trail particle and hits the first thing in its path. It goes after 1200 ticks.
 */
public abstract class AbstractHurtingProjectile extends Projectile {
    public double accelerationPower = 0.1;

    protected AbstractHurtingProjectile(EntityType<? extends AbstractHurtingProjectile> entityType, Level level) {
        super(entityType, level);
        this.setNoGravity(true);
    }

    protected AbstractHurtingProjectile(EntityType<? extends AbstractHurtingProjectile> entityType, LivingEntity owner, Vec3 movement, Level level) {
        this(entityType, level);
        this.setOwner(owner);
        this.moveTo(owner.getX(), owner.getEyeY() - 0.1, owner.getZ(), owner.getYRot(), owner.getXRot());
        this.setDeltaMovement(movement.normalize().scale(accelerationPower));
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
    }

    @Override
    public void tick() {
        super.tick();
        if (this.tickCount > 1200) {
            this.discard();
            return;
        }
        this.moveAndHit();
        if (this.isRemoved()) {
            return;
        }
        Vec3 velocity = this.getDeltaMovement();
        Vec3 push = velocity.lengthSqr() > 1.0E-7 ? velocity.normalize().scale(accelerationPower) : Vec3.ZERO;
        this.setDeltaMovement(velocity.add(push).scale(0.95));
        ParticleOptions trail = this.getTrailParticle();
        if (trail != null) {
            this.level().addParticle(trail, this.getX(), this.getY() + 0.5, this.getZ(), 0.0, 0.0, 0.0);
        }
        if (this.shouldBurn()) {
            this.igniteForSeconds(1.0F);
        }
    }

    protected boolean shouldBurn() {
        return true;
    }

    protected ParticleOptions getTrailParticle() {
        return ParticleTypes.SMOKE;
    }
}
