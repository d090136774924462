/*
 * Defines a female wizard villager that fights, built on the female villager entity. It raises max
 * health to 60 and attack damage to 3, adds a melee attack, retaliation that alerts others, and
 * targeting of monsters that pass WizardEntitySupport::isDefensiveTarget. A skin index from 1 to 5
 * is rolled only on the first finalizeSpawn, guarded by a persistent-data flag.
 * WizardEntitySupport.applyWizardCompatibility is called again in the constructor, at spawn
 * finalization, on every server AI step and after loading, and only the spawn call passes true as
 * its last argument. The wizard never despawns by distance, and a held item gets the first chance
 * to handle a player interaction.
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

public class FemaleWizardEntity extends FemaleVillagerEntity {
    /**
     * Persistent-data flag set after the first skin roll, so a later finalizeSpawn call keeps the
     * skin already chosen.
     */
    private static final String TAG_WIZARD_INITIALIZED = "villagerpatrols_wizard_initialized";

    public FemaleWizardEntity(EntityType<? extends net.minecraft.world.entity.npc.Villager> type, Level level) {
        super(type, level);
        this.xpReward = 10;
        WizardEntitySupport.applyWizardCompatibility(this, true, getSkinIndex(), false);
    }

    /**
     * Starts from the vanilla villager attribute set and then overrides max health and attack
     * damage; the melee goal deals damage from ATTACK_DAMAGE.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return Villager.createAttributes()
                .add(Attributes.MAX_HEALTH, 60.0D)
                .add(Attributes.ATTACK_DAMAGE, 3.0D);
    }

    public static boolean checkWizardSpawnRules(EntityType<? extends Mob> type, ServerLevelAccessor level,
            MobSpawnType spawnType, BlockPos pos, RandomSource random) {
        // Refuses every spawn on Peaceful, then falls back to the generic mob spawn check.
        return level.getDifficulty() != Difficulty.PEACEFUL
                && Mob.checkMobSpawnRules(type, level, spawnType, pos, random);
    }

    @Override
    protected void registerGoals() {
        super.registerGoals();
        // Priority 2 with a speed multiplier of 0.55; false means the wizard gives up the chase
        // once it loses sight of the target.
        goalSelector.addGoal(2, new MeleeAttackGoal(this, 0.55D, false));
        // Priority 1 puts retaliation ahead of the monster scan at priority 8, and setAlertOthers
        // makes nearby mobs of the same type target the attacker as well.
        targetSelector.addGoal(1, new HurtByTargetGoal(this).setAlertOthers());
        // Targets only monsters it can see and that pass the shared defensive filter.
        targetSelector.addGoal(8, new NearestAttackableTargetGoal<>(
                this,
                Monster.class,
                true,
                WizardEntitySupport::isDefensiveTarget));
    }

    @Override
    public SpawnGroupData finalizeSpawn(ServerLevelAccessor level, DifficultyInstance difficulty, MobSpawnType reason,
            SpawnGroupData spawnData) {
        // The superclass spawn setup runs first, so the wizard changes below override whatever it
        // set.
        SpawnGroupData groupData = super.finalizeSpawn(level, difficulty, reason, spawnData);
        var data = getPersistentData();
        if (!data.getBoolean(TAG_WIZARD_INITIALIZED)) {
            // nextInt(5) + 1 yields an index from 1 to 5.
            setSkinIndex(getRandom().nextInt(5) + 1);
            data.putBoolean(TAG_WIZARD_INITIALIZED, true);
        }
        // Clears any off-hand item that the superclass spawn setup may have equipped.
        setItemInHand(InteractionHand.OFF_HAND, net.minecraft.world.item.ItemStack.EMPTY);
        WizardEntitySupport.applyWizardCompatibility(this, true, getSkinIndex(), true);
        setCustomNameVisible(false);
        return groupData;
    }

    @Override
    protected void customServerAiStep() {
        // Runs every server AI step, so the wizard state is applied again before the standalone
        // wizard tick.
        super.customServerAiStep();
        WizardEntitySupport.applyWizardCompatibility(this, true, getSkinIndex(), false);
        WizardEntitySupport.tickStandaloneWizard(this);
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        // Applies the wizard state again using the skin index just loaded from the save.
        WizardEntitySupport.applyWizardCompatibility(this, true, getSkinIndex(), false);
    }

    @Override
    public ResourceLocation getSkinTexture() {
        return WizardEntitySupport.getTexture(true, getSkinIndex());
    }

    @Override
    protected SoundEvent getAmbientSound() {
        return ModEntitySounds.ambient("wizard", true);
    }

    @Override
    protected SoundEvent getHurtSound(DamageSource damageSource) {
        return ModEntitySounds.hurt("wizard", true);
    }

    @Override
    protected SoundEvent getDeathSound() {
        return ModEntitySounds.death("wizard", true);
    }

    @Override
    public InteractionResult mobInteract(Player player, InteractionHand hand) {
        ItemStack itemStack = player.getItemInHand(hand);
        // The held item acts first, and a name tag or lead that consumes the action ends the
        // interaction here; otherwise only the wizard interaction sound plays.
        InteractionResult itemResult = itemStack.interactLivingEntity(player, this, hand);
        if (itemResult.consumesAction()) {
            return itemResult;
        }
        return ModEntitySounds.playInteract(this, "wizard", true);
    }

    @Override
    public boolean removeWhenFarAway(double distanceToClosestPlayer) {
        // Always false, so the wizard is never removed for being far from players.
        return false;
    }
}
