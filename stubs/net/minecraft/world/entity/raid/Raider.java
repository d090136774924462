// Stand-in for Minecraft 1.21.1's net.minecraft.world.entity.raid.Raider, written for this project; not the game's code.
package net.minecraft.world.entity.raid;

import java.util.EnumSet;
import java.util.List;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.monster.AbstractIllager;
import net.minecraft.world.entity.monster.PatrollingMonster;
import net.minecraft.world.level.Level;

public abstract class Raider extends PatrollingMonster {
    protected Raider(EntityType<? extends Raider> entityType, Level level) {
        super(entityType, level);
    }

    /**
     * While a patrol leader within the radius is fighting, the raider stands its ground and takes over the
     * leader's target instead of wandering off.
     */
    public class HoldGroundAttackGoal extends Goal {
        private final Raider mob;
        private final float hostileRadiusSqr;
        private Raider leader;

        public HoldGroundAttackGoal(AbstractIllager mob, float hostileRadiusSqr) {
            this.mob = mob;
            this.hostileRadiusSqr = hostileRadiusSqr;
            this.setFlags(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK));
        }

        @Override
        public boolean canUse() {
            // Starts only for a raider with no target that finds a fighting leader, while the
            // game's goal starts for a patrolling raider outside a raid that already has a target
            // and is not yet aggressive.
            if (mob.isPatrolLeader() || mob.getTarget() != null) {
                return false;
            }
            leader = findFightingLeader();
            return leader != null;
        }

        @Override
        public boolean canContinueToUse() {
            return mob.getTarget() == null && leader != null && leader.isAlive() && leader.getTarget() != null
                    && mob.distanceToSqr(leader) <= hostileRadiusSqr;
        }

        @Override
        public void start() {
            mob.getNavigation().stop();
        }

        @Override
        public void tick() {
            LivingEntity enemy = leader.getTarget();
            if (enemy != null && enemy.isAlive()) {
                mob.getLookControl().setLookAt(enemy, 30.0F, 30.0F);
                mob.setTarget(enemy);
            }
        }

        @Override
        public void stop() {
            leader = null;
        }

        private Raider findFightingLeader() {
            double radius = Math.sqrt(hostileRadiusSqr);
            List<Raider> leaders = mob.level().getEntitiesOfClass(Raider.class, mob.getBoundingBox().inflate(radius),
                    other -> other != mob && other.isPatrolLeader() && other.isAlive() && other.getTarget() != null);
            return leaders.isEmpty() ? null : leaders.getFirst();
        }
    }
}
