/*
 * A vampire variant of the custom male villager that fights in melee, burns in sunlight and never
 * despawns. Most of its behaviour is handed to static VampireEntitySupport helpers. The
 * constructor, each server AI step and save loading reapply the villager compatibility state;
 * spawn finalization applies it with a final true argument. Damage it takes, and hits it lands,
 * pass through helper calls around the vanilla hurt and attack methods. A persistent-data flag
 * makes spawn setup run once, choosing one of six skins and a name, and every spawn also strips
 * any weapon the parent's spawn logic gave it.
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

public class MaleVampireVillagerEntity extends MaleVillagerEntity {
    /**
     * Persistent-data flag set at the end of the first finalizeSpawn, so a later finalizeSpawn
     * keeps the skin and name already chosen.
     */
    private static final String TAG_VAMPIRE_INITIALIZED = "villagerpatrols_vampire_initialized";

    public MaleVampireVillagerEntity(EntityType<? extends Villager> type, Level level) {
        super(type, level);
        this.xpReward = 20;
        // Save data has not been read yet, so this first pass uses the default synced skin index;
        // readAdditionalSaveData repeats the call once the saved index is loaded.
        VampireEntitySupport.applyVillagerCompatibility(this, false, this.getSkinIndex(), false);
    }

    /**
     * Built from Villager's attributes, not the parent's, so the parent's attack damage of 1.0 is
     * replaced here by 5.0, and health is raised to 60.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return Villager.createAttributes()
                .add(Attributes.MAX_HEALTH, 60.0)
                .add(Attributes.ATTACK_DAMAGE, 5.0);
    }

    @Override
    protected void registerGoals() {
        super.registerGoals();
        // Added on top of the parent's goals, so the parent's conditional melee goal at priority 1
        // stays; this melee goal at speed 0.55 runs with no skirmish condition.
        this.goalSelector.addGoal(2, new MeleeAttackGoal(this, 0.55, false));
        // setAlertOthers makes retaliation spread, so nearby mobs of the same type also target
        // whoever hurt this one.
        this.targetSelector.addGoal(1, new HurtByTargetGoal(this).setAlertOthers());
        // The true argument requires line of sight before any Monster is picked as a target.
        this.targetSelector.addGoal(8, new NearestAttackableTargetGoal<>(this, Monster.class, true));
    }

    @Override
    public SpawnGroupData finalizeSpawn(ServerLevelAccessor level, DifficultyInstance difficulty, MobSpawnType reason, SpawnGroupData spawnData) {
        SpawnGroupData groupData = super.finalizeSpawn(level, difficulty, reason, spawnData);

        CompoundTag data = this.getPersistentData();
        if (!data.getBoolean(TAG_VAMPIRE_INITIALIZED)) {
            // nextInt(6) + 1 gives 1 to 6, which replaces the 1 to 50 index the parent chose and
            // sits inside setSkinIndex's clamp.
            this.setSkinIndex(this.getRandom().nextInt(6) + 1);
            if (this.getCustomName() == null) {
                this.setCustomName(VampireEntitySupport.randomName(this, false));
            }
            data.putBoolean(TAG_VAMPIRE_INITIALIZED, true);
        }

        // Runs after super.finalizeSpawn, which may have equipped a traveler weapon. Emptying the
        // main hand and dropping the remembered weapon makes the vampire spawn and stay unarmed.
        this.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        data.remove("villagerpatrols_natural_traveler_armed");
        data.remove("villagerpatrols_natural_traveler_weapon");
        // Only the spawn path passes true as the last argument; the constructor, AI step and load
        // paths pass false.
        VampireEntitySupport.applyVillagerCompatibility(this, false, this.getSkinIndex(), true);
        this.setCustomNameVisible(false);

        return groupData;
    }

    @Override
    protected void customServerAiStep() {
        super.customServerAiStep();
        // Reapplied on every server tick, after the parent's tick work such as its weapon checks.
        VampireEntitySupport.applyVillagerCompatibility(this, false, this.getSkinIndex(), false);
        VampireEntitySupport.updateLowHealthStrength(this);
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        // Runs after super has restored the saved skin index, so the compatibility state uses the
        // saved skin rather than the constructor's default.
        VampireEntitySupport.applyVillagerCompatibility(this, false, this.getSkinIndex(), false);
    }

    @Override
    public void aiStep() {
        // The sunlight check runs on the server only, for a living entity, and before
        // super.aiStep, so fire set here is handled in the same step.
        if (!this.level().isClientSide && this.isAlive() && this.isSunBurnTick()) {
            VampireEntitySupport.igniteFromSunlight(this);
        }

        super.aiStep();
    }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        // The amount is changed before the vanilla hurt logic, so armour, resistance and
        // invulnerability checks see the changed value.
        return super.hurt(source, VampireEntitySupport.applyFireWeakness(source, amount));
    }

    @Override
    public boolean doHurtTarget(Entity entity) {
        // Health and absorption are read before the swing because super.doHurtTarget changes them;
        // the helper compares them with the values after the hit, and the result says whether it
        // landed.
        float previousHealth = VampireEntitySupport.healthBeforeDamage(entity);
        float previousAbsorption = VampireEntitySupport.absorptionBeforeDamage(entity);
        boolean result = super.doHurtTarget(entity);
        VampireEntitySupport.applyLifesteal(this, entity, result, previousHealth, previousAbsorption);
        return result;
    }

    @Override
    public ResourceLocation getSkinTexture() {
        return VampireEntitySupport.getTexture(false, this.getSkinIndex());
    }

    @Override
    protected SoundEvent getAmbientSound() {
        return ModEntitySounds.ambient("vampire", false);
    }

    @Override
    protected SoundEvent getHurtSound(DamageSource damageSource) {
        return ModEntitySounds.hurt("vampire", false);
    }

    @Override
    protected SoundEvent getDeathSound() {
        return ModEntitySounds.death("vampire", false);
    }

    @Override
    public InteractionResult mobInteract(Player player, InteractionHand hand) {
        ItemStack itemStack = player.getItemInHand(hand);
        InteractionResult itemResult = itemStack.interactLivingEntity(player, this, hand);
        if (itemResult.consumesAction()) {
            return itemResult;
        }

        // Returns the sound helper's result instead of calling super, so neither the parent's
        // interaction nor Villager's trading screen is reached.
        return ModEntitySounds.playInteract(this, "vampire", false);
    }

    @Override
    public boolean removeWhenFarAway(double distanceToClosestPlayer) {
        // Always false, so distance from players never causes this entity to despawn.
        return false;
    }
}
