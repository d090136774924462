// Stand-in for Minecraft 1.21.1's net.minecraft.world.entity.ai.control.LookControl, written for this project; not the game's code.
package net.minecraft.world.entity.ai.control;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;

/** Turns the head (and pitch) toward the wanted point at once, for the tick it was asked. */
public class LookControl implements Control {
    protected final Mob mob;
    protected float yMaxRotSpeed;
    protected float xMaxRotAngle;
    protected int lookAtCooldown;
    protected double wantedX;
    protected double wantedY;
    protected double wantedZ;

    public LookControl(Mob mob) {
        this.mob = mob;
    }

    public void setLookAt(Entity entity, float deltaYaw, float deltaPitch) {
        setLookAt(entity.getX(), entity.getEyeY(), entity.getZ(), deltaYaw, deltaPitch);
    }

    public void setLookAt(double x, double y, double z) {
        setLookAt(x, y, z, mob.getHeadRotSpeed(), mob.getMaxHeadXRot());
    }

    public void setLookAt(double x, double y, double z, float deltaYaw, float deltaPitch) {
        this.wantedX = x;
        this.wantedY = y;
        this.wantedZ = z;
        // tick never reads these turn limits in this stub. The game's LookControl turns yaw and
        // pitch toward the target by at most these amounts each tick.
        this.yMaxRotSpeed = deltaYaw;
        this.xMaxRotAngle = deltaPitch;
        this.lookAtCooldown = 2;
    }

    /**
     * Once the cooldown reaches zero, this stub leaves the head where it is. The game turns the
     * head back toward the body and keeps it within range of the body's yaw.
     */
    public void tick() {
        if (lookAtCooldown > 0) {
            lookAtCooldown--;
            double dx = wantedX - mob.getX();
            double dy = wantedY - mob.getEyeY();
            double dz = wantedZ - mob.getZ();
            double horizontal = Math.sqrt(dx * dx + dz * dz);
            if (Math.abs(dx) > 1.0E-5 || Math.abs(dz) > 1.0E-5) {
                mob.setYHeadRot((float) (Mth.atan2(dz, dx) * (180.0D / Math.PI)) - 90.0F);
            }
            mob.setXRot(Mth.clamp((float) (-(Mth.atan2(dy, horizontal) * (180.0D / Math.PI))), -mob.getMaxHeadXRot(), mob.getMaxHeadXRot()));
        }
    }
}
