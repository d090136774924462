// Stand-in for Minecraft 1.21.1's net.minecraft.world.entity.ai.control.MoveControl, written for this project; not the game's code.
package net.minecraft.world.entity.ai.control;

import net.minecraft.world.entity.Mob;

/** Records where the mob was last told to go; PathNavigation does the stepping. */
public class MoveControl implements Control {
    protected final Mob mob;
    protected double wantedX;
    protected double wantedY;
    protected double wantedZ;
    protected double speedModifier;

    public MoveControl(Mob mob) {
        this.mob = mob;
    }

    public void setWantedPosition(double x, double y, double z, double speed) {
        this.wantedX = x;
        this.wantedY = y;
        this.wantedZ = z;
        this.speedModifier = speed;
    }

    public void tick() {
    }
}
