// Stand-in for Minecraft 1.21.1's net.minecraft.client.renderer.culling.Frustum, written for this project; not the game's code.
package net.minecraft.client.renderer.culling;

import net.minecraft.world.phys.AABB;
import org.joml.Matrix4f;

/** No window and so no view direction: every finite box counts as visible. */
public class Frustum {
    private double camX;
    private double camY;
    private double camZ;

    public Frustum(Matrix4f frustum, Matrix4f projection) {
    }

    public void prepare(double camX, double camY, double camZ) {
        this.camX = camX;
        this.camY = camY;
        this.camZ = camZ;
    }

    public boolean isVisible(AABB box) {
        return Double.isFinite(box.minX - camX) && Double.isFinite(box.maxY - camY) && Double.isFinite(box.maxZ - camZ);
    }
}
