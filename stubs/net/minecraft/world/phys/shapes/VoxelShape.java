// Stand-in for Minecraft 1.21.1's net.minecraft.world.phys.shapes.VoxelShape, written for this project; not the game's code.
package net.minecraft.world.phys.shapes;

import java.util.List;
import net.minecraft.core.Direction;
import net.minecraft.world.phys.AABB;

/** A union of boxes in block-local coordinates (0..1). */
public class VoxelShape {
    private final List<AABB> boxes;

    VoxelShape(List<AABB> boxes) {
        this.boxes = List.copyOf(boxes);
    }

    public boolean isEmpty() {
        return boxes.isEmpty();
    }

    public double min(Direction.Axis axis) {
        return boxes.stream().mapToDouble(b -> axis.choose(b.minX, b.minY, b.minZ)).min().orElse(Double.POSITIVE_INFINITY);
    }

    public double max(Direction.Axis axis) {
        return boxes.stream().mapToDouble(b -> axis.choose(b.maxX, b.maxY, b.maxZ)).max().orElse(Double.NEGATIVE_INFINITY);
    }

    public List<AABB> toAabbs() {
        return boxes;
    }
}
