/*
 * Puts the vanilla nearest-attackable-target goal behind a supplied condition. Both canUse and
 * canContinueToUse return false as soon as the condition does, so finding and keeping targets
 * pause without the parent's logic running.
 */
package com.renratec.villagerpatrols.entity.goal;

import java.util.function.BooleanSupplier;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;

public class ConditionalNearestAttackableTargetGoal<T extends LivingEntity> extends NearestAttackableTargetGoal<T> {
    private final BooleanSupplier condition;

    public ConditionalNearestAttackableTargetGoal(Mob mob, Class<T> targetType, boolean mustSee, BooleanSupplier condition) {
        super(mob, targetType, mustSee);
        this.condition = condition;
    }

    @Override
    public boolean canUse() {
        return condition.getAsBoolean() && super.canUse();
    }

    @Override
    public boolean canContinueToUse() {
        return condition.getAsBoolean() && super.canContinueToUse();
    }
}
