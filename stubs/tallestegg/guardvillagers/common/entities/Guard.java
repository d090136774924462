// Stand-in for the Guard Villagers mod's tallestegg.guardvillagers.common.entities.Guard, written for this project; not that mod's code.
package tallestegg.guardvillagers.common.entities;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;

/** A village guard, recognised by its class name: a plain pathfinding mob that attacks monsters. */
public class Guard extends PathfinderMob {
    public Guard(EntityType<? extends Guard> entityType, Level level) {
        super(entityType, level);
    }

    @Override
    protected void registerGoals() {
        goalSelector.addGoal(1, new MeleeAttackGoal(this, 1.0, true));
        targetSelector.addGoal(1, new NearestAttackableTargetGoal<>(this, Monster.class, true));
    }
}
