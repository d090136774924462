// Stand-in for Minecraft 1.21.1's net.minecraft.world.entity.projectile.ProjectileUtil, written for this project; not the game's code.
package net.minecraft.world.entity.projectile;

import java.util.function.Predicate;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public final class ProjectileUtil {
    private ProjectileUtil() {
    }

    /**
     * What the projectile meets moving from its position by its velocity this tick: the first block that blocks
     * motion (sampled every 0.25 blocks) or, if nearer, the first entity whose box (grown by 0.3) the path enters.
     * Null when the way is clear.
     */
    public static HitResult getHitResultOnMoveVector(Entity projectile, Predicate<Entity> filter) {
        Vec3 from = projectile.position();
        Vec3 move = projectile.getDeltaMovement();
        Vec3 to = from.add(move);
        HitResult result = null;
        double length = move.length();
        int steps = Math.max(1, (int) Math.ceil(length / 0.25));
        for (int i = 1; i <= steps; i++) {
            Vec3 point = from.add(move.scale((double) i / steps));
            BlockPos pos = BlockPos.containing(point);
            if (projectile.level().getBlockState(pos).blocksMotion()) {
                result = new BlockHitResult(point, Direction.getNearest(-move.x, -move.y, -move.z), pos, false);
                to = point;
                break;
            }
        }
        double best = Double.MAX_VALUE;
        AABB sweep = projectile.getBoundingBox().expandTowards(move).inflate(1.0);
        for (Entity candidate : projectile.level().getEntities(projectile, sweep, filter)) {
            AABB box = candidate.getBoundingBox().inflate(0.3);
            Vec3 hit = box.contains(from) ? from : box.clip(from, to).orElse(null);
            if (hit != null && from.distanceToSqr(hit) < best) {
                best = from.distanceToSqr(hit);
                result = new EntityHitResult(candidate, hit);
            }
        }
        return result;
    }
}
