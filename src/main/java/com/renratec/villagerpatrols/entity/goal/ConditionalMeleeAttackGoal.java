/*
 * Wraps the vanilla melee attack goal so it can only start or keep running while a supplied
 * condition is true. The condition is checked first, so the parent's target and path checks run
 * only when it passes.
 */
package com.renratec.villagerpatrols.entity.goal;

import java.util.function.BooleanSupplier;

import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;

public class ConditionalMeleeAttackGoal extends MeleeAttackGoal {
    private final BooleanSupplier condition;

    public ConditionalMeleeAttackGoal(
            PathfinderMob mob,
            double speedModifier,
            boolean followingTargetEvenIfNotSeen,
            BooleanSupplier condition
    ) {
        super(mob, speedModifier, followingTargetEvenIfNotSeen);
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
