// Stand-in for Minecraft 1.21.1's net.minecraft.world.entity.ai.navigation.PathNavigation, written for this project; not the game's code.
package net.minecraft.world.entity.ai.navigation;

import javax.annotation.Nullable;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * Straight-line walking, no path finding: each tick the mob steps toward its target at
 * speedModifier x MOVEMENT_SPEED blocks and stands on the terrain; done on arrival.
 */
public abstract class PathNavigation {
    private static final double ARRIVAL_DISTANCE = 0.5D;

    protected final Mob mob;
    protected final Level level;
    @Nullable
    private Vec3 target;
    @Nullable
    private Entity targetEntity;
    protected double speedModifier;

    protected PathNavigation(Mob mob, Level level) {
        this.mob = mob;
        this.level = level;
    }

    /**
     * The game's moveTo returns false when no path is found, but both forms here always return
     * true without testing reachability.
     */
    public boolean moveTo(double x, double y, double z, double speed) {
        this.target = new Vec3(x, y, z);
        this.targetEntity = null;
        this.speedModifier = speed;
        return true;
    }

    public boolean moveTo(Entity entity, double speed) {
        this.target = entity.position();
        this.targetEntity = entity;
        this.speedModifier = speed;
        return true;
    }

    public boolean isDone() {
        return target == null;
    }

    public boolean isInProgress() {
        return target != null;
    }

    public void stop() {
        target = null;
        targetEntity = null;
    }

    public void tick() {
        if (target == null) {
            return;
        }
        if (targetEntity != null) {
            if (targetEntity.isRemoved()) {
                stop();
                return;
            }
            target = targetEntity.position();
        }
        Vec3 pos = mob.position();
        double dx = target.x - pos.x;
        double dz = target.z - pos.z;
        double horizontal = Math.sqrt(dx * dx + dz * dz);
        double arrival = Math.max(ARRIVAL_DISTANCE, mob.getBbWidth() * 0.5D) + (targetEntity != null ? targetEntity.getBbWidth() * 0.5D : 0.0D);
        if (horizontal <= arrival) {
            stop();
            return;
        }
        double step = speedModifier * mob.getAttributeValue(Attributes.MOVEMENT_SPEED);
        if (step <= 0.0D) {
            return;
        }
        double move = Math.min(step, horizontal);
        double nx = pos.x + dx / horizontal * move;
        double nz = pos.z + dz / horizontal * move;
        mob.getMoveControl().setWantedPosition(nx, target.y, nz, speedModifier);
        float yaw = (float) (Math.atan2(dz, dx) * (180.0D / Math.PI)) - 90.0F;
        mob.setYRot(yaw);
        mob.setYBodyRot(yaw);
        // The game's navigation leaves movement to the move control, but this stub also sets the
        // mob's position directly.
        mob.setPos(nx, pos.y, nz);
        mob.setSpeed((float) step);
        if (move >= horizontal - arrival) {
            stop();
        }
    }
}
