// Stand-in for Minecraft 1.21.1's net.minecraft.world.entity.monster.Evoker, written for this project; not the game's code.
package net.minecraft.world.entity.monster;

import java.util.EnumSet;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.RandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.animal.IronGolem;
import net.minecraft.world.entity.npc.AbstractVillager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.EvokerFangs;
import net.minecraft.world.entity.raid.Raider;
import net.minecraft.world.level.Level;

public class Evoker extends SpellcasterIllager {
    public Evoker(EntityType<? extends Evoker> entityType, Level level) {
        super(entityType, level);
        this.xpReward = 10;
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMonsterAttributes()
                .add(Attributes.MOVEMENT_SPEED, 0.5)
                .add(Attributes.FOLLOW_RANGE, 12.0)
                .add(Attributes.MAX_HEALTH, 24.0);
    }

    @Override
    protected void registerGoals() {
        this.goalSelector.addGoal(0, new FloatGoal(this));
        // Only the fang line is given. The game's evoker also summons vexes, turns blue sheep red,
        // flees from players, and uses a ring of fangs when the target is close.
        this.goalSelector.addGoal(5, new FangLineGoal());
        this.goalSelector.addGoal(8, new RandomStrollGoal(this, 0.6));
        this.goalSelector.addGoal(9, new LookAtPlayerGoal(this, Player.class, 3.0F, 1.0F));
        this.targetSelector.addGoal(1, new HurtByTargetGoal(this, Raider.class).setAlertOthers());
        this.targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, true));
        this.targetSelector.addGoal(3, new NearestAttackableTargetGoal<>(this, AbstractVillager.class, false));
        this.targetSelector.addGoal(3, new NearestAttackableTargetGoal<>(this, IronGolem.class, false));
    }

    /** Every 100 ticks, with a visible target within 16 blocks: a line of 16 fangs toward it after a 20-tick wind-up. */
    private class FangLineGoal extends Goal {
        private int nextCastTick;
        private int warmup;

        FangLineGoal() {
            this.setFlags(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK));
        }

        @Override
        public boolean canUse() {
            LivingEntity target = Evoker.this.getTarget();
            return target != null && target.isAlive() && Evoker.this.tickCount >= nextCastTick
                    && Evoker.this.distanceToSqr(target) < 256.0 && Evoker.this.hasLineOfSight(target);
        }

        @Override
        public boolean canContinueToUse() {
            return warmup > 0 && Evoker.this.getTarget() != null && Evoker.this.getTarget().isAlive();
        }

        @Override
        public void start() {
            warmup = 20;
            Evoker.this.setCastingTicks(warmup);
            Evoker.this.getNavigation().stop();
        }

        @Override
        public void tick() {
            LivingEntity target = Evoker.this.getTarget();
            Evoker.this.getLookControl().setLookAt(target, 10.0F, 10.0F);
            if (--warmup == 0) {
                float angle = (float) Mth.atan2(target.getZ() - Evoker.this.getZ(), target.getX() - Evoker.this.getX());
                for (int i = 0; i < 16; i++) {
                    double distance = 1.25 * (i + 1);
                    // Each fang is placed at the evoker's own height; the game's evoker searches
                    // downward for a solid block to stand each fang on.
                    Evoker.this.level().addFreshEntity(new EvokerFangs(Evoker.this.level(),
                            Evoker.this.getX() + Mth.cos(angle) * distance, Evoker.this.getY(),
                            Evoker.this.getZ() + Mth.sin(angle) * distance, angle, i, Evoker.this));
                }
                nextCastTick = Evoker.this.tickCount + 100;
            }
        }
    }
}
