// Stand-in for Minecraft 1.21.1's net.minecraft.world.level.EntityGetter, written for this project; not the game's code.
package net.minecraft.world.level;

import java.util.List;
import java.util.function.Predicate;
import javax.annotation.Nullable;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.targeting.TargetingConditions;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;

public interface EntityGetter {
    List<Entity> getEntities(@Nullable Entity except, AABB box, Predicate<? super Entity> predicate);

    <T extends Entity> List<T> getEntitiesOfClass(Class<T> entityClass, AABB box, Predicate<? super T> predicate);

    List<? extends Player> players();

    default <T extends Entity> List<T> getEntitiesOfClass(Class<T> entityClass, AABB box) {
        // Accepts every entity, spectators included; the game's version of this overload leaves
        // spectators out.
        return getEntitiesOfClass(entityClass, box, e -> true);
    }

    @Nullable
    default Player getNearestPlayer(double x, double y, double z, double distance, @Nullable Predicate<Entity> predicate) {
        double best = -1.0;
        Player nearest = null;
        for (Player player : players()) {
            if (predicate == null || predicate.test(player)) {
                double d = player.distanceToSqr(x, y, z);
                if ((distance < 0.0 || d < distance * distance) && (best == -1.0 || d < best)) {
                    best = d;
                    nearest = player;
                }
            }
        }
        return nearest;
    }

    @Nullable
    default Player getNearestPlayer(Entity entity, double distance) {
        return getNearestPlayer(entity.getX(), entity.getY(), entity.getZ(), distance, false);
    }

    @Nullable
    default Player getNearestPlayer(double x, double y, double z, double distance, boolean creativePlayers) {
        // True leaves out only spectators and false leaves out creative players too; the game does
        // the reverse, so getNearestPlayer(Entity, double) skips creative players here.
        Predicate<Entity> predicate = creativePlayers ? e -> !e.isSpectator() : e -> !e.isSpectator() && !(e instanceof Player p && p.isCreative());
        return getNearestPlayer(x, y, z, distance, predicate);
    }

    @Nullable
    default <T extends LivingEntity> T getNearestEntity(Class<? extends T> entityClass, TargetingConditions conditions,
            @Nullable LivingEntity source, double x, double y, double z, AABB box) {
        return getNearestEntity(getEntitiesOfClass(entityClass, box, e -> true), conditions, source, x, y, z);
    }

    @Nullable
    default <T extends LivingEntity> T getNearestEntity(List<? extends T> entities, TargetingConditions conditions,
            @Nullable LivingEntity source, double x, double y, double z) {
        double best = -1.0;
        T nearest = null;
        for (T candidate : entities) {
            if (conditions.test(source, candidate)) {
                double d = candidate.distanceToSqr(x, y, z);
                if (best == -1.0 || d < best) {
                    best = d;
                    nearest = candidate;
                }
            }
        }
        return nearest;
    }
}
