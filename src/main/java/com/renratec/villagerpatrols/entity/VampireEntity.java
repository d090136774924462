/*
 * Defines a hostile knight that burns in sunlight, takes double damage from fire, heals from its
 * melee hits and gains Strength when its health is low. Most of that behaviour lives in static
 * helpers in VampireEntitySupport. Its overrides pass sound, skin and knight-flag choices up to
 * AbstractKnightEntity. It also hunts other monsters and never treats another VampireEntity as an
 * enemy.
 */
package com.renratec.villagerpatrols.entity;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;

public class VampireEntity extends AbstractKnightEntity {
    public VampireEntity(EntityType<? extends Monster> entityType, Level level) {
        super(entityType, level);
        this.xpReward = 20;
    }

    /**
     * Attack damage comes from the support class constant, so this mob and vampire villagers hit
     * equally hard; health here is 50.
     */
    public static net.minecraft.world.entity.ai.attributes.AttributeSupplier.Builder createAttributes() {
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 50.0D)
                .add(Attributes.ATTACK_DAMAGE, VampireEntitySupport.ATTACK_DAMAGE)
                .add(Attributes.MOVEMENT_SPEED, 0.31D)
                .add(Attributes.FOLLOW_RANGE, 32.0D);
    }

    @Override
    protected void registerGoals() {
        super.registerGoals();
        // Adds monsters as targets on top of the goals the knight base registers. The true flag
        // makes the goal require line of sight.
        this.targetSelector.addGoal(15, new net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal<>(this, Monster.class, true));
    }

    @Override
    public void aiStep() {
        // Ignition only runs on the server for a living mob. The Strength check runs before
        // super.aiStep, which drives this tick's AI, so an attack in this tick already sees the
        // effect.
        if (!this.level().isClientSide && this.isAlive() && this.isSunBurnTick()) {
            VampireEntitySupport.igniteFromSunlight(this);
        }
        VampireEntitySupport.updateLowHealthStrength(this);
        super.aiStep();
    }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        // Fire-tagged damage is doubled before the normal handling runs; for example, 4 fire
        // damage arrives as 8.
        return super.hurt(source, VampireEntitySupport.applyFireWeakness(source, amount));
    }

    @Override
    public boolean doHurtTarget(Entity target) {
        // Health and absorption are captured before the swing so lifesteal can measure the real
        // loss after armour and absorption. For example, a target going from 20 health plus 4
        // absorption to 15 plus 0 has lost 9, and the vampire heals 4.5.
        float healthBefore = VampireEntitySupport.healthBeforeDamage(target);
        float absorptionBefore = VampireEntitySupport.absorptionBeforeDamage(target);
        boolean dealt = super.doHurtTarget(target);
        VampireEntitySupport.applyLifesteal(this, target, dealt, healthBefore, absorptionBefore);
        return dealt;
    }

    @Override
    protected net.minecraft.sounds.SoundEvent getAmbientSound() {
        return ModEntitySounds.ambient("vampire", this.isFemale());
    }

    @Override
    protected net.minecraft.sounds.SoundEvent getHurtSound(DamageSource damageSource) {
        return ModEntitySounds.hurt("vampire", this.isFemale());
    }

    @Override
    protected net.minecraft.sounds.SoundEvent getDeathSound() {
        return ModEntitySounds.death("vampire", this.isFemale());
    }

    @Override
    public InteractionResult mobInteract(Player player, InteractionHand interactionHand) {
        // The held item gets the first chance to act, for example a name tag or a lead. The
        // interact sound plays only when the item does not consume the action.
        InteractionResult result = player.getItemInHand(interactionHand).interactLivingEntity(player, this, interactionHand);
        if (result.consumesAction()) {
            return result;
        }
        return ModEntitySounds.playInteract(this, "vampire", this.isFemale());
    }

    @Override
    public boolean isAlliedTo(Entity entity) {
        // Combat targeting that checks alliance passes over other vampires, so the monster-hunting
        // goal never picks one.
        if (entity instanceof VampireEntity) {
            return true;
        }
        return super.isAlliedTo(entity);
    }

    @Override
    public ResourceLocation getSkinTexture() {
        return VampireEntitySupport.getTexture(this.isFemale(), this.getSkinIndex());
    }

    @Override
    protected String getTextureFolder() {
        return VampireEntitySupport.SOUND_FOLDER;
    }

    @Override
    protected String getSoundFolder() {
        return VampireEntitySupport.SOUND_FOLDER;
    }

    /**
     * Vampires fight bare-handed and without a shield, and do not count as a friendly knight.
     * Their gender roll skips whatever bias the base class can apply.
     */
    @Override
    protected boolean usesShield() {
        return false;
    }

    @Override
    protected boolean isFriendlyKnight() {
        return false;
    }

    @Override
    protected int getMaleSkinCount() {
        return VampireEntitySupport.MALE_SKINS;
    }

    @Override
    protected int getFemaleSkinCount() {
        return VampireEntitySupport.FEMALE_SKINS;
    }

    @Override
    protected net.minecraft.world.item.Item getDefaultMainHandItem() {
        return Items.AIR;
    }

    @Override
    protected boolean useBiasedGenderRoll() {
        return false;
    }

    @Override
    protected boolean canRetargetFromPlayerTo(LivingEntity entity) {
        // When the base class asks whether it may leave a player target, any Monster is accepted;
        // other entities fall back to the base rule.
        if (entity instanceof Monster) {
            return true;
        }
        return super.canRetargetFromPlayerTo(entity);
    }
}
