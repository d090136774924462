// Stand-in for Minecraft 1.21.1's net.minecraft.world.entity.ai.control.JumpControl, written for this project; not the game's code.
package net.minecraft.world.entity.ai.control;

import net.minecraft.world.entity.Mob;

public class JumpControl implements Control {
    private final Mob mob;
    protected boolean jump;

    public JumpControl(Mob mob) {
        this.mob = mob;
    }

    public void jump() {
        jump = true;
    }

    public void tick() {
        if (jump && mob.onGround()) {
            mob.setDeltaMovement(mob.getDeltaMovement().x, 0.42D, mob.getDeltaMovement().z);
        }
        jump = false;
    }
}
