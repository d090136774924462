/*
 * Defines the village guard leader, a friendly knight with more health and damage than the regular
 * guard and no shield. It shares the guard's home-keeping goal, health regeneration and home save
 * data. registerGoals adds the goal, customServerAiStep runs each server tick, and the save
 * methods run on load and save; each calls the base class first. It does not override the gender
 * roll or the main-hand item, so both come from the base class.
 */
package com.renratec.villagerpatrols.entity;

import com.renratec.villagerpatrols.entity.goal.StayNearVillageGuardHomeGoal;
import com.renratec.villagerpatrols.village.VillageGuardHome;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;

public class VillageGuardLeaderEntity extends AbstractKnightEntity {
    private static final int SKINS = 5;
    /**
     * Same out-of-combat wait and heal rate as the regular guard. With 85 max health, a full
     * recovery from 1 health takes 84 heals, or 8400 ticks.
     */
    private static final int DAMAGE_COOLDOWN_TICKS = 200;
    private static final int HEAL_INTERVAL_TICKS = 100;
    private static final float HEAL_AMOUNT = 1.0F;

    public VillageGuardLeaderEntity(final EntityType<? extends Monster> entityType, final Level level) {
        super(entityType, level);
    }

    public static AttributeSupplier.Builder createAttributes() {
        // 85 health and 5 attack damage, against the regular guard's 40 and 4. Follow range is
        // equal for both at 32.
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 85.0D)
                .add(Attributes.ATTACK_DAMAGE, 5.0D)
                .add(Attributes.MOVEMENT_SPEED, 0.31D)
                .add(Attributes.FOLLOW_RANGE, 32D);
    }

    @Override
    protected void registerGoals() {
        super.registerGoals();
        // Same priority and arguments as the regular guard's home goal, so leaders and guards keep
        // to their home in the same way.
        this.goalSelector.addGoal(3, new StayNearVillageGuardHomeGoal(this, 0.60D, 32D, 12D, 12));
    }

    @Override
    protected String getTextureFolder() {
        return "village_guard_leader";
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
    protected int getMaleSkinCount() {
        return SKINS;
    }

    @Override
    protected int getFemaleSkinCount() {
        return SKINS;
    }

    @Override
    protected void customServerAiStep() {
        super.customServerAiStep();
        // Slowly regenerate health once out of combat for a while.
        if (this.level().isClientSide() || !this.isAlive() || this.getHealth() >= this.getMaxHealth()) {
            return;
        }
        if (this.getTarget() != null && this.getTarget().isAlive()) {
            return;
        }
        // Healing needs 200 ticks since the last hit in either direction and a tick count
        // divisible by 100. For example, a last hit at tick 500 means the first heal comes at tick
        // 700.
        if (this.isAggressive()
                || this.tickCount - this.getLastHurtByMobTimestamp() < DAMAGE_COOLDOWN_TICKS
                || this.tickCount - this.getLastHurtMobTimestamp() < DAMAGE_COOLDOWN_TICKS) {
            return;
        }
        if (this.tickCount % HEAL_INTERVAL_TICKS == 0) {
            this.heal(HEAL_AMOUNT);
        }
    }

    @Override
    public void readAdditionalSaveData(final CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        VillageGuardHome.readHome(this, tag);
    }

    @Override
    public void addAdditionalSaveData(final CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        // Written after the base data, matching the order that readAdditionalSaveData reads it in.
        VillageGuardHome.writeHome(this, tag);
    }
}
