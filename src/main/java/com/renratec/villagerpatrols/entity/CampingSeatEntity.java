/*
 * Implements an invisible, invulnerable seat entity that holds one mob. It has no physics, gravity
 * or collision and keeps no extra synced or saved fields. On each server tick it removes itself
 * unless exactly one living Mob is riding it, so the seat does not outlast its rider. It places
 * the rider 0.60 below its origin, and on dismount places it 0.80 above.
 */
package com.renratec.villagerpatrols.entity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public final class CampingSeatEntity extends Entity {
    private static final double PASSENGER_Y_OFFSET = -0.60D;
    private static final double DISMOUNT_Y_OFFSET = 0.80D;

    public CampingSeatEntity(EntityType<? extends CampingSeatEntity> entityType, Level level) {
        super(entityType, level);
        this.blocksBuilding = false;
        this.noPhysics = true;
        this.setNoGravity(true);
        this.setInvulnerable(true);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag compound) {
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag compound) {
    }

    @Override
    public void tick() {
        // Physics flags are reapplied and velocity zeroed before super.tick, so the seat cannot
        // drift or fall even if something else changed these settings.
        this.noPhysics = true;
        this.setNoGravity(true);
        this.setDeltaMovement(Vec3.ZERO);
        super.tick();

        // Removal decisions are made only on the server.
        if (this.level().isClientSide()) {
            return;
        }

        // No rider, a non-Mob rider or more than one passenger all end the seat.
        if (!(this.getFirstPassenger() instanceof Mob) || this.getPassengers().size() != 1) {
            this.discard();
            return;
        }

        Mob passenger = (Mob) this.getFirstPassenger();
        // A dead, removed or detached rider ends the seat. If the rider still points at this seat,
        // it is unmounted first so it is not left riding a discarded entity.
        if (!passenger.isAlive() || passenger.isRemoved() || passenger.getVehicle() != this) {
            if (passenger.getVehicle() == this) {
                passenger.stopRiding();
            }
            this.discard();
        }
    }

    @Override
    protected Vec3 getPassengerAttachmentPoint(Entity passenger, EntityDimensions dimensions, float partialTick) {
        return new Vec3(0.0D, PASSENGER_Y_OFFSET, 0.0D);
    }

    @Override
    public Vec3 getDismountLocationForPassenger(LivingEntity passenger) {
        return new Vec3(this.getX(), this.getY() + DISMOUNT_Y_OFFSET, this.getZ());
    }

    /**
     * Collision, picking, damage and visibility are all switched off, so players cannot hit,
     * select or see the seat.
     */
    @Override
    public boolean canBeCollidedWith() {
        return false;
    }

    @Override
    public boolean isPickable() {
        return false;
    }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        return false;
    }

    @Override
    public boolean isInvisible() {
        return true;
    }
}
