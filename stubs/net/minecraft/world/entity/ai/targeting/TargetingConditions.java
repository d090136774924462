// Stand-in for Minecraft 1.21.1's net.minecraft.world.entity.ai.targeting.TargetingConditions, written for this project; not the game's code.
package net.minecraft.world.entity.ai.targeting;

import java.util.function.Predicate;
import javax.annotation.Nullable;
import net.minecraft.world.Difficulty;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;

public class TargetingConditions {
    public static final TargetingConditions DEFAULT = forCombat();
    private final boolean isCombat;
    private double range = -1.0D;
    private boolean checkLineOfSight = true;
    private boolean testInvisible = true;
    @Nullable
    private Predicate<LivingEntity> selector;

    private TargetingConditions(boolean isCombat) {
        this.isCombat = isCombat;
    }

    public static TargetingConditions forCombat() {
        return new TargetingConditions(true);
    }

    public TargetingConditions range(double distance) {
        this.range = distance;
        return this;
    }

    public TargetingConditions ignoreLineOfSight() {
        this.checkLineOfSight = false;
        return this;
    }

    public TargetingConditions ignoreInvisibilityTesting() {
        this.testInvisible = false;
        return this;
    }

    public TargetingConditions selector(@Nullable Predicate<LivingEntity> selector) {
        this.selector = selector;
        return this;
    }

    public boolean test(@Nullable LivingEntity attacker, LivingEntity target) {
        if (attacker == target) {
            return false;
        }
        if (!target.canBeSeenByAnyone()) {
            return false;
        }
        if (selector != null && !selector.test(target)) {
            return false;
        }
        if (attacker == null) {
            return !isCombat || target.canBeSeenAsEnemy() && target.level().getDifficulty() != Difficulty.PEACEFUL;
        }
        if (isCombat && (!attacker.canAttack(target) || !attacker.canAttackType(target.getType()) || attacker.isAlliedTo(target))) {
            return false;
        }
        if (range > 0.0D) {
            // The game scales range with getVisibilityPercent, which also weighs armour, sneaking
            // and worn heads. This stub uses a fixed 0.7 for any invisible target.
            double visibility = testInvisible && target.isInvisible() ? 0.7D : 1.0D;
            double max = Math.max(range * visibility, 2.0D);
            if (attacker.distanceToSqr(target.getX(), target.getY(), target.getZ()) > max * max) {
                return false;
            }
        }
        return !checkLineOfSight || !(attacker instanceof Mob mob) || mob.getSensing().hasLineOfSight(target);
    }
}
