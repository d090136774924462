// Stand-in for the Guard Villagers mod's tallestegg.guardvillagers.common.entities.Guard, written for this project; not that mod's code.
package tallestegg.guardvillagers.common.entities;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.level.Level;

/** A village guard; here a plain pathfinding mob, recognised by its class name. */
public class Guard extends PathfinderMob {
    public Guard(EntityType<? extends Guard> entityType, Level level) {
        super(entityType, level);
    }
}
