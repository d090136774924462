// Stand-in for Minecraft 1.21.1's net.minecraft.world.entity.projectile.ThrowableProjectile, written for this project; not the game's code.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

/** A thrown thing: leaves from the thrower's eyes, moves by its velocity, falls by its gravity and slows 1 % a tick. */
public abstract class ThrowableProjectile extends Projectile {
    protected ThrowableProjectile(EntityType<? extends ThrowableProjectile> entityType, Level level) {
        super(entityType, level);
    }

    protected ThrowableProjectile(EntityType<? extends ThrowableProjectile> entityType, LivingEntity shooter, Level level) {
        this(entityType, level);
        this.setPos(shooter.getX(), shooter.getEyeY() - 0.1, shooter.getZ());
        this.setOwner(shooter);
    }

    @Override
    public void tick() {
        super.tick();
        this.moveAndHit();
        if (!this.isRemoved()) {
            this.setDeltaMovement(this.getDeltaMovement().scale(0.99).add(0.0, -this.getDefaultGravity(), 0.0));
            if (this.getY() < this.level().getMinBuildHeight() - 64) {
                this.discard();
            }
        }
    }

    protected double getDefaultGravity() {
        return 0.03;
    }
}
