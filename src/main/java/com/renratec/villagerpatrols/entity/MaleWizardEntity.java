/*
 * A male villager that fights and is dressed and set up as a wizard. It adds melee, retaliation
 * and monster targeting on top of the villager goals. It rolls a skin from 1 to 5 once, the first
 * time it spawns. It reapplies WizardEntitySupport.applyWizardCompatibility when constructed,
 * finalized, loaded and on every server AI tick, so the skin-dependent setup follows the current
 * skin index. Texture and sounds come from the "wizard" folder with female set to false, and the
 * mob never despawns by distance.
 */
package com.renratec.villagerpatrols.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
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

public class MaleWizardEntity extends MaleVillagerEntity {
    /**
     * Persistent-data flag that makes the skin roll happen only once; the flag is saved with the
     * entity, so a later finalizeSpawn keeps the existing skin instead of rerolling.
     */
    private static final String TAG_WIZARD_INITIALIZED = "villagerpatrols_wizard_initialized";

    public MaleWizardEntity(EntityType<? extends Villager> type, Level level) {
        super(type, level);
        this.xpReward = 10;
        // At construction no skin has been rolled yet, so this uses whatever getSkinIndex returns
        // now; finalizeSpawn, readAdditionalSaveData and each AI tick apply it again with the real
        // index.
        WizardEntitySupport.applyWizardCompatibility(this, false, this.getSkinIndex(), false);
    }

    public static AttributeSupplier.Builder createAttributes() {
        // Villager base attributes raised to 60 health and 3 attack damage so it can hold a melee
        // fight.
        return Villager.createAttributes()
            .add(Attributes.MAX_HEALTH, 60.0D)
            .add(Attributes.ATTACK_DAMAGE, 3.0D);
    }

    public static boolean checkWizardSpawnRules(EntityType<? extends Mob> type, ServerLevelAccessor level, MobSpawnType spawnType, BlockPos pos, RandomSource random) {
        // Spawn predicate: nothing spawns on peaceful, otherwise the standard mob spawn checks
        // decide.
        return level.getDifficulty() != Difficulty.PEACEFUL && Mob.checkMobSpawnRules(type, level, spawnType, pos, random);
    }

    @Override
    protected void registerGoals() {
        super.registerGoals();
        // Speed modifier 0.55; false means it stops chasing a target it can no longer see.
        this.goalSelector.addGoal(2, new MeleeAttackGoal(this, 0.55D, false));
        // setAlertOthers makes nearby mobs of the same kind join in against whatever hurt this
        // one.
        this.targetSelector.addGoal(1, new HurtByTargetGoal(this).setAlertOthers());
        // Lowest-priority target goal: only monsters that pass
        // WizardEntitySupport::isDefensiveTarget, and only while in line of sight.
        this.targetSelector.addGoal(8, new NearestAttackableTargetGoal<>(this, Monster.class, true, WizardEntitySupport::isDefensiveTarget));
    }

    @Override
    public SpawnGroupData finalizeSpawn(ServerLevelAccessor level, DifficultyInstance difficulty, MobSpawnType reason, SpawnGroupData spawnData) {
        SpawnGroupData groupData = super.finalizeSpawn(level, difficulty, reason, spawnData);
        CompoundTag data = this.getPersistentData();
        if (!data.getBoolean(TAG_WIZARD_INITIALIZED)) {
            // nextInt(5) gives 0..4, so the skin is 1..5; a roll of 0 gives skin 1 and a roll of 4
            // gives skin 5.
            this.setSkinIndex(this.getRandom().nextInt(5) + 1);
            data.putBoolean(TAG_WIZARD_INITIALIZED, true);
        }
        // The off hand is cleared on every finalizeSpawn, not only the first one.
        this.setItemInHand(InteractionHand.OFF_HAND, ItemStack.EMPTY);
        WizardEntitySupport.applyWizardCompatibility(this, false, this.getSkinIndex(), true);
        this.setCustomNameVisible(false);
        return groupData;
    }

    @Override
    protected void customServerAiStep() {
        super.customServerAiStep();
        // Reapplied each tick with the current skin before the standalone wizard tick logic runs.
        WizardEntitySupport.applyWizardCompatibility(this, false, this.getSkinIndex(), false);
        WizardEntitySupport.tickStandaloneWizard(this);
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        // Runs after super has restored the saved data, so the compatibility setup uses the loaded
        // skin index rather than the constructor's.
        WizardEntitySupport.applyWizardCompatibility(this, false, this.getSkinIndex(), false);
    }

    @Override
    public ResourceLocation getSkinTexture() {
        return WizardEntitySupport.getTexture(false, this.getSkinIndex());
    }

    @Override
    protected SoundEvent getAmbientSound() {
        return ModEntitySounds.ambient("wizard", false);
    }

    @Override
    protected SoundEvent getHurtSound(DamageSource damageSource) {
        return ModEntitySounds.hurt("wizard", false);
    }

    @Override
    protected SoundEvent getDeathSound() {
        return ModEntitySounds.death("wizard", false);
    }

    @Override
    public InteractionResult mobInteract(Player player, InteractionHand hand) {
        ItemStack itemStack = player.getItemInHand(hand);
        // Held-item interactions such as name tags get first claim on the click; only when the
        // item does not consume the action does the wizard play its interact sound.
        InteractionResult itemResult = itemStack.interactLivingEntity(player, this, hand);
        if (itemResult.consumesAction()) {
            return itemResult;
        }
        return ModEntitySounds.playInteract(this, "wizard", false);
    }

    @Override
    public boolean removeWhenFarAway(double distanceToClosestPlayer) {
        return false;
    }
}
