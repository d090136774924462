// Stand-in for Minecraft 1.21.1's net.minecraft.world.level.CollisionGetter, written for this project; not the game's code.
package net.minecraft.world.level;

import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;

public interface CollisionGetter extends BlockGetter {
    default boolean noCollision(Entity entity) {
        return noCollision(entity, entity.getBoundingBox());
    }

    /** Blocks only: true when no block collision shape overlaps the box. */
    default boolean noCollision(@Nullable Entity entity, AABB box) {
        // Scans only the cells the box touches; the game also checks one cell further out, for
        // tall shapes such as fences.
        int minX = Mth.floor(box.minX), maxX = Mth.floor(box.maxX);
        int minY = Mth.floor(box.minY), maxY = Mth.floor(box.maxY);
        int minZ = Mth.floor(box.minZ), maxZ = Mth.floor(box.maxZ);
        for (int x = minX; x <= maxX; x++) {
            for (int y = minY; y <= maxY; y++) {
                for (int z = minZ; z <= maxZ; z++) {
                    BlockPos pos = new BlockPos(x, y, z);
                    for (AABB part : getBlockState(pos).getCollisionShape(this, pos).toAabbs()) {
                        if (part.move(x, y, z).intersects(box)) {
                            return false;
                        }
                    }
                }
            }
        }
        return true;
    }
}
