// Stand-in for Minecraft 1.21.1's net.minecraft.world.entity.FlyingMob, written for this project; not the game's code.
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/** Moves by its velocity with air drag, never below the terrain surface; no gravity. */
public abstract class FlyingMob extends Mob {
    protected FlyingMob(EntityType<? extends FlyingMob> entityType, Level level) {
        super(entityType, level);
    }

    @Override
    public void travel(Vec3 movement) {
        Vec3 next = position().add(movement);
        double ground = LivingEntity.groundBelow(level(), next.x, next.y, next.z);
        boolean grounded = next.y <= ground;
        if (grounded) {
            next = new Vec3(next.x, ground, next.z);
        }
        if (!next.equals(position())) {
            setPos(next.x, next.y, next.z);
        }
        setOnGround(grounded);
        setDeltaMovement(movement.scale(0.91D));
    }
}
