// Stand-in for Minecraft 1.21.1's net.minecraft.world.entity.projectile.AbstractArrow, written for this project; not the game's code.
package net.minecraft.world.entity.projectile;

import javax.annotation.Nullable;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;

/** An arrow: falls (0.05 a tick), hurts the first entity it meets for speed × base damage, sticks in blocks and goes after 1200 ticks. */
public abstract class AbstractArrow extends Projectile {
    private double baseDamage = 2.0;
    private boolean inGround;
    private final ItemStack pickupItemStack;

    protected AbstractArrow(EntityType<? extends AbstractArrow> entityType, Level level) {
        super(entityType, level);
        this.pickupItemStack = ItemStack.EMPTY;
    }

    /**
     * firedFromWeapon is dropped here, while the game keeps a copy and reads its enchantments,
     * such as piercing.
     */
    protected AbstractArrow(EntityType<? extends AbstractArrow> entityType, LivingEntity owner, Level level, ItemStack pickupItemStack, @Nullable ItemStack firedFromWeapon) {
        super(entityType, level);
        this.pickupItemStack = pickupItemStack.copy();
        this.setPos(owner.getX(), owner.getEyeY() - 0.1, owner.getZ());
        this.setOwner(owner);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
    }

    @Override
    public void tick() {
        super.tick();
        // Discards after 1200 ticks of life, flying or not, whereas the game counts only ticks
        // spent stuck in the ground toward its 1200-tick despawn.
        if (this.tickCount > 1200) {
            this.discard();
            return;
        }
        if (!inGround) {
            this.moveAndHit();
            this.setDeltaMovement(this.getDeltaMovement().scale(0.99).add(0.0, -0.05, 0.0));
        }
    }

    @Override
    protected void onHitEntity(EntityHitResult result) {
        Entity target = result.getEntity();
        Entity owner = this.getOwner();
        float damage = (float) Math.ceil(this.getDeltaMovement().length() * baseDamage);
        if (target.hurt(this.damageSources().arrow(this, owner), damage) || !target.isAlive()) {
            this.discard();
        } else {
            this.setDeltaMovement(this.getDeltaMovement().scale(-0.1));
        }
    }

    @Override
    protected void onHitBlock(BlockHitResult result) {
        inGround = true;
        this.setDeltaMovement(net.minecraft.world.phys.Vec3.ZERO);
    }
}
