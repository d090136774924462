// Stand-in for Minecraft 1.21.1's net.minecraft.world.entity.monster.Phantom, written for this project; not the game's code.
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.FlyingMob;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * Flies in straight lines: toward its target (hitting it within reach, then climbing away for 40 ticks), else on
 * along its heading. A phantom carrying a rider leaves the flying to whoever steers it and keeps its velocity.
 */
public class Phantom extends FlyingMob implements Enemy {
    private int attackCooldown;
    private int climbTicks;

    public Phantom(EntityType<? extends Phantom> entityType, Level level) {
        super(entityType, level);
        this.xpReward = 5;
        this.setNoGravity(true);
    }

    @Override
    protected void registerGoals() {
        this.targetSelector.addGoal(1, new NearestAttackableTargetGoal<>(this, Player.class, true));
    }

    @Override
    protected void customServerAiStep() {
        super.customServerAiStep();
        if (attackCooldown > 0) {
            attackCooldown--;
        }
        if (this.isVehicle()) {
            return;
        }
        LivingEntity target = this.getTarget();
        Vec3 desired;
        if (climbTicks > 0) {
            climbTicks--;
            desired = Vec3.directionFromRotation(0.0F, this.getYRot()).scale(0.3).add(0.0, 0.2, 0.0);
        } else if (target != null && target.isAlive()) {
            Vec3 aim = new Vec3(target.getX(), target.getY(0.5), target.getZ()).subtract(this.position());
            desired = aim.lengthSqr() > 1.0E-4 ? aim.normalize().scale(0.4) : Vec3.ZERO;
            if (attackCooldown == 0 && this.distanceToSqr(target) < 2.25 + target.getBbWidth()) {
                this.doHurtTarget(target);
                attackCooldown = 20;
                climbTicks = 40;
            }
        } else {
            desired = Vec3.directionFromRotation(0.0F, this.getYRot()).scale(0.2);
        }
        this.setDeltaMovement(desired);
        if (desired.horizontalDistanceSqr() > 1.0E-6) {
            this.setYRot((float) (Math.toDegrees(Math.atan2(desired.z, desired.x)) - 90.0));
        }
    }

    @Override
    public void aiStep() {
        if (this.isAlive() && this.isSunBurnTick()) {
            this.igniteForSeconds(8.0F);
        }
        super.aiStep();
    }
}
