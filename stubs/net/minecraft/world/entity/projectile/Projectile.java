// Stand-in for Minecraft 1.21.1's net.minecraft.world.entity.projectile.Projectile, written for this project; not the game's code.
package net.minecraft.world.entity.projectile;

import java.util.UUID;
import javax.annotation.Nullable;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/** Something thrown or shot: it has an owner, and subclasses move it by its velocity and report hits to onHit. */
public abstract class Projectile extends Entity {
    @Nullable
    private UUID ownerUUID;
    @Nullable
    private Entity cachedOwner;

    protected Projectile(EntityType<? extends Projectile> entityType, Level level) {
        super(entityType, level);
    }

    public void setOwner(@Nullable Entity owner) {
        this.cachedOwner = owner;
        this.ownerUUID = owner == null ? null : owner.getUUID();
    }

    @Nullable
    public Entity getOwner() {
        if (cachedOwner != null && !cachedOwner.isRemoved()) {
            return cachedOwner;
        }
        if (ownerUUID != null && this.level() instanceof ServerLevel serverLevel) {
            cachedOwner = serverLevel.getEntity(ownerUUID);
        }
        return cachedOwner;
    }

    protected boolean ownedBy(Entity entity) {
        return entity.getUUID().equals(ownerUUID);
    }

    /** Sets the velocity along (x, y, z) at {@code velocity} blocks a tick, spread by {@code inaccuracy}, and faces it. */
    public void shoot(double x, double y, double z, float velocity, float inaccuracy) {
        Vec3 direction = new Vec3(x, y, z).normalize().add(
                this.random.triangle(0.0, 0.0172275 * inaccuracy),
                this.random.triangle(0.0, 0.0172275 * inaccuracy),
                this.random.triangle(0.0, 0.0172275 * inaccuracy)).scale(velocity);
        this.setDeltaMovement(direction);
        this.setYRot((float) (Math.toDegrees(Math.atan2(direction.x, direction.z))));
        this.setXRot((float) (Math.toDegrees(Math.atan2(direction.y, direction.horizontalDistance()))));
    }

    /** Moves one tick along the velocity, stopping at the first thing hit (and reporting it). */
    protected void moveAndHit() {
        HitResult hit = ProjectileUtil.getHitResultOnMoveVector(this, this::canHitEntity);
        if (hit != null && hit.getType() != HitResult.Type.MISS) {
            this.setPos(hit.getLocation());
            this.onHit(hit);
        } else {
            Vec3 next = this.position().add(this.getDeltaMovement());
            this.setPos(next.x, next.y, next.z);
        }
    }

    protected void onHit(HitResult result) {
        if (result.getType() == HitResult.Type.ENTITY) {
            this.onHitEntity((EntityHitResult) result);
        } else if (result.getType() == HitResult.Type.BLOCK) {
            this.onHitBlock((BlockHitResult) result);
        }
    }

    protected void onHitEntity(EntityHitResult result) {
    }

    protected void onHitBlock(BlockHitResult result) {
    }

    protected boolean canHitEntity(Entity target) {
        // Never lets the projectile hit its owner or a vehicle the owner rides, while the game
        // allows hits on the owner once the projectile has left the owner's box.
        if (target.isSpectator() || !target.isAlive() || target instanceof Projectile) {
            return false;
        }
        Entity owner = this.getOwner();
        return owner == null || owner != target && owner.getVehicle() != target && target.getVehicle() != owner;
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        // Only Owner is saved, while the game also writes LeftOwner and HasBeenShot.
        if (ownerUUID != null) {
            tag.putUUID("Owner", ownerUUID);
        }
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        if (tag.hasUUID("Owner")) {
            ownerUUID = tag.getUUID("Owner");
            cachedOwner = null;
        }
    }
}
