/*
 * Turns the female villager into a vampire variant with higher health and attack, melee that is
 * not gated by a skirmish check, monster targeting, a one-time vampire skin pick at spawn,
 * sunlight ignition, fire-adjusted damage and lifesteal on hits, most of it delegated to
 * VampireEntitySupport. Vampire compatibility is reapplied on construction, spawn, load and every
 * server tick, with the final flag true only during finalizeSpawn. Spawning runs the parent's
 * setup first, then overrides its skin choice and strips any weapon it handed out.
 */
package com.renratec.villagerpatrols.entity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;

public class FemaleVampireVillagerEntity extends FemaleVillagerEntity {
    /**
     * Kept apart from the parent's initialized flag, because on a first spawn the parent's
     * finalizeSpawn has already set its own flag by the time this one is checked.
     */
    private static final String TAG_VAMPIRE_INITIALIZED = "villagerpatrols_vampire_initialized";

    public FemaleVampireVillagerEntity(EntityType<? extends Villager> entityType, Level level) {
        super(entityType, level);
        this.xpReward = 20;
        // During construction the synced skin index still holds its defined default of 1, so this
        // first call sees index 1.
        VampireEntitySupport.applyVillagerCompatibility(this, true, this.getSkinIndex(), false);
    }

    public static AttributeSupplier.Builder createAttributes() {
        // Built from Villager's attributes rather than the parent's, so the parent's attack damage
        // of 1 is replaced here by 5, alongside 60 maximum health.
        return Villager.createAttributes()
                .add(Attributes.MAX_HEALTH, 60.0D)
                .add(Attributes.ATTACK_DAMAGE, 5.0D);
    }

    @Override
    protected void registerGoals() {
        super.registerGoals();
        // Unlike the parent's conditional melee goal, this one needs no skirmish check; it moves
        // at 0.55 with followingTargetEvenIfNotSeen set to false.
        this.goalSelector.addGoal(2, new MeleeAttackGoal(this, 0.55D, false));
        // Retaliates against whatever hurt it and alerts nearby mobs of the same type.
        this.targetSelector.addGoal(1, new HurtByTargetGoal(this).setAlertOthers());
        this.targetSelector.addGoal(8, new NearestAttackableTargetGoal<>(this, Monster.class, true));
    }

    @Override
    public SpawnGroupData finalizeSpawn(ServerLevelAccessor level,
                                        DifficultyInstance difficulty,
                                        MobSpawnType reason,
                                        SpawnGroupData spawnData) {
        SpawnGroupData groupData = super.finalizeSpawn(level, difficulty, reason, spawnData);
        CompoundTag data = this.getPersistentData();
        if (!data.getBoolean(TAG_VAMPIRE_INITIALIZED)) {
            // Replaces the parent's pick of 1 to 50: nextInt(6) gives 0 to 5, so the index becomes
            // 1 to 6, well inside setSkinIndex's clamp.
            this.setSkinIndex(this.getRandom().nextInt(6) + 1);
            if (this.getCustomName() == null) {
                this.setCustomName(VampireEntitySupport.randomName(this, true));
            }
            data.putBoolean(TAG_VAMPIRE_INITIALIZED, true);
        }
        // This discards any weapon the parent's spawn step may have equipped, and the remembered
        // one that would re-arm it, on every spawn call.
        this.setItemInHand(InteractionHand.MAIN_HAND, net.minecraft.world.item.ItemStack.EMPTY);
        data.remove("villagerpatrols_natural_traveler_armed");
        data.remove("villagerpatrols_natural_traveler_weapon");
        // The only call that passes true as the final flag; the constructor, tick and load calls
        // all pass false.
        VampireEntitySupport.applyVillagerCompatibility(this, true, this.getSkinIndex(), true);
        this.setCustomNameVisible(false);
        return groupData;
    }

    @Override
    protected void customServerAiStep() {
        super.customServerAiStep();
        // Reapplied on each server tick, before the low-health strength update.
        VampireEntitySupport.applyVillagerCompatibility(this, true, this.getSkinIndex(), false);
        VampireEntitySupport.updateLowHealthStrength(this);
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        // Runs after the parent has restored and clamped the saved skin index, so the loaded index
        // is the one used.
        VampireEntitySupport.applyVillagerCompatibility(this, true, this.getSkinIndex(), false);
    }

    @Override
    public void aiStep() {
        // Checked on the server only and before super.aiStep, so a living vampire in a sun-burn
        // tick is set alight ahead of the rest of that tick.
        if (!this.level().isClientSide && this.isAlive() && this.isSunBurnTick()) {
            VampireEntitySupport.igniteFromSunlight(this);
        }
        super.aiStep();
    }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        // The amount is adjusted for fire before any of the normal damage handling sees it.
        return super.hurt(source, VampireEntitySupport.applyFireWeakness(source, amount));
    }

    @Override
    public boolean doHurtTarget(Entity target) {
        // Health and absorption are read before the hit, since after super.doHurtTarget they
        // already include the damage; applyLifesteal gets both snapshots plus whether the hit
        // landed.
        float previousHealth = VampireEntitySupport.healthBeforeDamage(target);
        float previousAbsorption = VampireEntitySupport.absorptionBeforeDamage(target);
        boolean result = super.doHurtTarget(target);
        VampireEntitySupport.applyLifesteal(this, target, result, previousHealth, previousAbsorption);
        return result;
    }

    @Override
    public ResourceLocation getSkinTexture() {
        // Skips the parent's custom skin path and bundled-texture fallback; the texture depends
        // only on the vampire skin index.
        return VampireEntitySupport.getTexture(true, this.getSkinIndex());
    }

    @Override
    protected SoundEvent getAmbientSound() {
        return ModEntitySounds.ambient("vampire", true);
    }

    @Override
    protected SoundEvent getHurtSound(DamageSource damageSource) {
        return ModEntitySounds.hurt("vampire", true);
    }

    @Override
    protected SoundEvent getDeathSound() {
        return ModEntitySounds.death("vampire", true);
    }

    @Override
    public InteractionResult mobInteract(Player player, InteractionHand hand) {
        net.minecraft.world.item.ItemStack itemStack = player.getItemInHand(hand);
        // An item that consumes the action, such as a name tag, takes precedence; otherwise the
        // vampire sound's result is returned and Villager's own interaction, including trading, is
        // never reached.
        InteractionResult itemResult = itemStack.interactLivingEntity(player, this, hand);
        if (itemResult.consumesAction()) {
            return itemResult;
        }
        return ModEntitySounds.playInteract(this, "vampire", true);
    }

    @Override
    public boolean removeWhenFarAway(double distanceToClosestPlayer) {
        return false;
    }
}
