/*
 * Magic projectile that accelerates along its heading, leaves a dragon-breath trail and ignores
 * damage. On impact it deals 5 indirect magic damage to an approved living target, then spawns a
 * breath cloud at the hit point and removes itself. canHitEntity settles what it may hit: it skips
 * allies of the owner, players who neither last hurt the caster nor are its target, and monsters
 * that WizardEntitySupport does not mark as defensive. onHit calls the base class first, which
 * passes entity hits to onHitEntity, so damage lands before the cloud. Damage and cloud both
 * happen only on the server and need a living owner.
 */
package com.renratec.villagerpatrols.entity;

import com.renratec.villagerpatrols.ModEntities;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.AbstractHurtingProjectile;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public class WizardMagicProjectileEntity extends AbstractHurtingProjectile {
    public WizardMagicProjectileEntity(final EntityType<? extends WizardMagicProjectileEntity> entityType, final Level level) {
        super(entityType, level);
        // Acceleration applied along the heading. It is set in both constructors so loaded and
        // freshly cast projectiles move alike.
        this.accelerationPower = 0.16D;
    }

    public WizardMagicProjectileEntity(final Level level, final LivingEntity owner, final Vec3 movement) {
        // The owner passed here is the attacker used below for damage credit and for the hit
        // rules.
        super(ModEntities.WIZARD_MAGIC_PROJECTILE.get(), owner, movement, level);
        this.accelerationPower = 0.16D;
    }

    @Override
    protected void onHitEntity(EntityHitResult hitResult) {
        super.onHitEntity(hitResult);
        if (this.level().isClientSide || !(this.getOwner() instanceof LivingEntity attacker) || !(hitResult.getEntity() instanceof LivingEntity target)) {
            return;
        }
        // The owner must be a Mob so WizardEntitySupport can judge the target. Otherwise the hit
        // deals no magic damage here.
        if (!(attacker instanceof Mob mobAttacker) || !WizardEntitySupport.canSpellDamageTarget(mobAttacker, target)) {
            return;
        }
        // Indirect magic damage names the projectile as the direct source and the caster as the
        // attacker.
        target.hurt(this.level().damageSources().indirectMagic(this, attacker), 5.0F);
    }

    @Override
    protected void onHit(HitResult hitResult) {
        super.onHit(hitResult);
        // Pass through the caster without bursting.
        if (hitResult.getType() == HitResult.Type.ENTITY && this.ownedBy(((EntityHitResult) hitResult).getEntity())) {
            return;
        }
        if (this.level().isClientSide || !(this.getOwner() instanceof LivingEntity attacker) || !(this.level() instanceof ServerLevel serverLevel)) {
            return;
        }

        // The cloud is placed at the exact hit location, not at the block position used by the
        // level event.
        WizardEntitySupport.spawnWizardBreathCloud(serverLevel, attacker, hitResult.getLocation());
        this.level().levelEvent(2006, this.blockPosition(), this.isSilent() ? -1 : 1);
        // Discarded after the impact, so each projectile bursts at most once.
        this.discard();
    }

    public boolean hurt(DamageSource source, float amount) {
        // Returns false for every source, so attacks never damage the projectile.
        return false;
    }

    @Override
    protected boolean canHitEntity(Entity target) {
        if (!super.canHitEntity(target)) {
            return false;
        }
        if (!(this.getOwner() instanceof LivingEntity attacker) || !(target instanceof LivingEntity livingTarget)) {
            return true;
        }
        // Allies of the caster are never hit, whether they are players or monsters.
        if (attacker.isAlliedTo(target)) {
            return false;
        }
        // Players are only hit when they provoked the caster or are its current target.
        if (livingTarget instanceof Player player) {
            // For example, a player walking past while the wizard fights a zombie is passed
            // through. Once that player hurts the wizard, later bolts can strike them.
            if (attacker.getLastHurtByMob() != player && !(attacker instanceof Mob mob && mob.getTarget() == player)) {
                return false;
            }
        }
        if (livingTarget instanceof Monster monster) {
            // Monsters are hit only when WizardEntitySupport marks them as defensive targets.
            // Other living entities fall through to true.
            return WizardEntitySupport.isDefensiveTarget(monster);
        }
        return true;
    }

    protected ParticleOptions getTrailParticle() {
        return ParticleTypes.DRAGON_BREATH;
    }

    protected boolean shouldBurn() {
        return false;
    }
}
