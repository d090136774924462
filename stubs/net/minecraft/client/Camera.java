// Stand-in for Minecraft 1.21.1's net.minecraft.client.Camera, written for this project; not the game's code.
package net.minecraft.client;

import javax.annotation.Nullable;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.phys.Vec3;
import org.joml.Quaternionf;

/** The view point: the eyes of the camera entity, looking where it looks. */
public class Camera {
    private Vec3 position = Vec3.ZERO;
    private float xRot;
    private float yRot;
    private final Quaternionf rotation = new Quaternionf();
    @Nullable
    private Entity entity;

    /**
     * Unlike the game, this ignores detached and thirdPersonReverse, so there is no third-person
     * pull-back, and it takes the entity's current rotation rather than one interpolated by
     * partialTick.
     */
    public void setup(BlockGetter level, Entity entity, boolean detached, boolean thirdPersonReverse, float partialTick) {
        this.entity = entity;
        double x = entity.xo + (entity.getX() - entity.xo) * partialTick;
        double y = entity.yo + (entity.getY() - entity.yo) * partialTick + entity.getEyeHeight();
        double z = entity.zo + (entity.getZ() - entity.zo) * partialTick;
        this.position = new Vec3(x, y, z);
        this.xRot = entity.getXRot();
        this.yRot = entity.getYRot();
        this.rotation.rotationYXZ((float) Math.PI - yRot * ((float) Math.PI / 180.0F), -xRot * ((float) Math.PI / 180.0F), 0.0F);
    }

    public Vec3 getPosition() {
        return position;
    }

    public Quaternionf rotation() {
        return rotation;
    }

    @Nullable
    public Entity getEntity() {
        return entity;
    }
}
