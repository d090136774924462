/*
 * Defines a friendly village guard built on the knight base class. It sets combat attributes and
 * adds a goal that keeps it near its stored guard home. It picks a stone sword, no shield and
 * mostly male looks, and it regenerates health slowly while out of combat. The home position is
 * written into and read back from the entity's save data through VillageGuardHome, after the base
 * class handles its own fields, so one tag carries both. Regeneration runs in the server AI step,
 * after the base step.
 */
package com.renratec.villagerpatrols.entity;

import com.renratec.villagerpatrols.entity.goal.StayNearVillageGuardHomeGoal;
import com.renratec.villagerpatrols.village.VillageGuardHome;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;

public class VillageGuardEntity extends AbstractKnightEntity {
    /**
     * Returned for both the male and the female skin count.
     */
    private static final int SKINS = 5;
    /**
     * Ticks that must pass since the guard last took or dealt mob damage before regeneration may
     * start. At the standard 20 ticks a second, that is 10 seconds.
     */
    private static final int DAMAGE_COOLDOWN_TICKS = 200;
    /**
     * Healing happens only on ticks divisible by this, so an idle guard gains HEAL_AMOUNT every
     * 100 ticks. Going from near zero to its 40 max health takes about 4000 ticks.
     */
    private static final int HEAL_INTERVAL_TICKS = 100;
    private static final float HEAL_AMOUNT = 1.0F;

    public VillageGuardEntity(final EntityType<? extends Monster> type, final Level level) {
        super(type, level);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMonsterAttributes()
                .add(Attributes.ATTACK_DAMAGE, 4D)
                .add(Attributes.MAX_HEALTH, 40D)
                .add(Attributes.MOVEMENT_SPEED, 0.30D)
                .add(Attributes.FOLLOW_RANGE, 32D);
    }

    @Override
    protected void registerGoals() {
        super.registerGoals();
        // Priority 3 among the goals the base class registers. The arguments are identical to the
        // leader's copy of this goal.
        this.goalSelector.addGoal(3, new StayNearVillageGuardHomeGoal(this, 0.60D, 32D, 12D, 12));
    }

    @Override
    protected String getTextureFolder() {
        return "village_guard";
    }

    protected float getSoundVolume() {
        return 1.2F;
    }

    @Override
    protected boolean usesShield() {
        return false;
    }

    @Override
    protected boolean isFriendlyKnight() {
        return true;
    }

    @Override
    protected boolean useBiasedGenderRoll() {
        return true;
    }

    @Override
    protected float getBiasedFemaleChance() {
        // Female chance for the biased gender roll enabled above: 0.10, about one guard in ten.
        return 0.10F;
    }

    @Override
    protected int getMaleSkinCount() {
        return SKINS;
    }

    @Override
    protected int getFemaleSkinCount() {
        return SKINS;
    }

    @Override
    protected Item getDefaultMainHandItem() {
        return Items.STONE_SWORD;
    }

    @Override
    protected void customServerAiStep() {
        // The base step always runs first. The regeneration checks below only add to it and return
        // early without undoing anything.
        super.customServerAiStep();
        // Slowly regenerate health once out of combat for a while.
        if (this.level().isClientSide() || !this.isAlive() || this.getHealth() >= this.getMaxHealth()) {
            return;
        }
        // A live target blocks healing even before any hit has landed. A dead entity still left in
        // the target slot does not block it.
        if (this.getTarget() != null && this.getTarget().isAlive()) {
            return;
        }
        // Damage in either direction restarts the 200-tick wait. If the guard was hit at tick
        // 1050, then at tick 1200 the gap is 150, which blocks healing, while at tick 1300 the gap
        // is 250, which passes.
        if (this.isAggressive()
                || this.tickCount - this.getLastHurtByMobTimestamp() < DAMAGE_COOLDOWN_TICKS
                || this.tickCount - this.getLastHurtMobTimestamp() < DAMAGE_COOLDOWN_TICKS) {
            return;
        }
        // The tick must also be a multiple of 100, so in the example above the first heal comes at
        // tick 1300. After that it heals one point per 100 ticks until health reaches max.
        if (this.tickCount % HEAL_INTERVAL_TICKS == 0) {
            this.heal(HEAL_AMOUNT);
        }
    }

    @Override
    public void readAdditionalSaveData(final CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        // Read after the base class's fields, in the same order that addAdditionalSaveData writes
        // them.
        VillageGuardHome.readHome(this, tag);
    }

    @Override
    public void addAdditionalSaveData(final CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        VillageGuardHome.writeHome(this, tag);
    }
}
