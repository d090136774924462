/*
 * Keeps an idle, out-of-combat mob near other living mobs that carry the same group id in
 * persistent data. canUse limits its ally search to once every 20 to 39 ticks and picks a
 * destination: the nearest leader first, then the group centroid, then the nearest ally, each used
 * only when it is farther than the start distance. While the goal runs, tick searches again every
 * 10 ticks and re-paths. The goal ends once the mob is inside the smaller stop distance, gains a
 * living target, turns aggressive or is in recent combat.
 */
package com.renratec.villagerpatrols.entity.goal;

import java.util.EnumSet;
import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class StayNearGroupGoal extends Goal {
    private static final String TAG_GROUP_ID = "villagerpatrols_group_id";
    /**
     * A hit given or taken keeps the mob counted as in combat for this many ticks, and during that
     * time it won't regroup.
     */
    private static final int COMBAT_COOLDOWN_TICKS = 100;

    private final PathfinderMob mob;
    private final double speedModifier;
    private final double searchRadius;
    private final double startDistanceSqr;
    private final double stopDistanceSqr;

    private Vec3 targetPos;
    private int nextSearchTick;
    private int nextPathTick;

    public StayNearGroupGoal(PathfinderMob mob, double speedModifier, double searchRadius, double startDistance) {
        this.mob = mob;
        this.speedModifier = speedModifier;
        this.searchRadius = searchRadius;
        this.startDistanceSqr = startDistance * startDistance;
        // The stop distance sits 2 blocks inside the start distance, with a floor of 4, so the
        // goal does not start and stop at the same boundary. For example, start 10 gives stop 8
        // (64 squared), and start 5 gives max(4, 3) = 4.
        double stopDistance = Math.max(4.0D, startDistance - 2.0D);
        this.stopDistanceSqr = stopDistance * stopDistance;
        // The MOVE and LOOK flags keep other goals that use the same controls from running
        // alongside this one.
        this.setFlags(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK));
    }

    @Override
    public boolean canUse() {
        if (!canGroupMove()) {
            return false;
        }

        if (mob.tickCount < nextSearchTick) {
            return false;
        }

        // The next search is scheduled before this one runs, so a search that finds nothing still
        // waits 20 to 39 ticks (nextInt(20) gives 0 to 19) before the next try.
        nextSearchTick = mob.tickCount + 20 + mob.getRandom().nextInt(20);
        this.targetPos = findTargetPos();
        return this.targetPos != null;
    }

    @Override
    public boolean canContinueToUse() {
        // No new search happens here; targetPos is refreshed by tick, and this check only compares
        // against the stop distance.
        return canGroupMove()
                && targetPos != null
                && mob.distanceToSqr(targetPos) > stopDistanceSqr;
    }

    @Override
    public void start() {
        // Zero makes the first tick refresh the target and re-path at once.
        nextPathTick = 0;
        moveToTarget();
    }

    @Override
    public void stop() {
        targetPos = null;
        mob.getNavigation().stop();
    }

    @Override
    public void tick() {
        if (targetPos == null) {
            return;
        }

        mob.getLookControl().setLookAt(targetPos.x, targetPos.y, targetPos.z);

        // If a fresh search finds nothing, for example because every anchor is already inside the
        // start distance, the old target is kept, so the mob still walks until it reaches the stop
        // distance.
        if (--nextPathTick <= 0) {
            nextPathTick = 10;
            Vec3 updatedPos = findTargetPos();
            if (updatedPos != null) {
                targetPos = updatedPos;
            }
            moveToTarget();
        }
    }

    private boolean canGroupMove() {
        if (mob.level().isClientSide() || !mob.isAlive()) {
            return false;
        }

        // Only mobs tagged with a group id take part.
        if (!mob.getPersistentData().contains(TAG_GROUP_ID)) {
            return false;
        }

        LivingEntity target = mob.getTarget();
        if (target != null && target.isAlive()) {
            return false;
        }

        return !mob.isAggressive()
                && !recentCombat(mob.getLastHurtByMob(), mob.getLastHurtByMobTimestamp())
                && !recentCombat(mob.getLastHurtMob(), mob.getLastHurtMobTimestamp());
    }

    private boolean recentCombat(LivingEntity entity, int timestamp) {
        // A hit counts only while the other entity is still alive and fewer than 100 ticks have
        // passed. For example, a hit at tick 500 blocks regrouping through tick 599 and stops
        // blocking it at tick 600.
        return entity != null && entity.isAlive() && mob.tickCount - timestamp < COMBAT_COOLDOWN_TICKS;
    }

    private Vec3 findTargetPos() {
        String groupId = mob.getPersistentData().getString(TAG_GROUP_ID);
        // The box is centered on the mob and is searchRadius*2 wide on X and Z but only
        // searchRadius tall. Allies therefore count out to searchRadius horizontally but only half
        // that vertically.
        List<PathfinderMob> allies = mob.level().getEntitiesOfClass(
                PathfinderMob.class,
                AABB.ofSize(mob.position(), searchRadius * 2.0D, searchRadius, searchRadius * 2.0D),
                ally -> isGroupedAlly(ally, groupId)
        );

        if (allies.isEmpty()) {
            return null;
        }

        PathfinderMob leader = null;
        double closestLeaderDistanceSqr = Double.MAX_VALUE;
        PathfinderMob nearestAlly = null;
        double closestAllyDistanceSqr = Double.MAX_VALUE;
        Vec3 center = Vec3.ZERO;

        // A single pass records the nearest ally, the nearest leader and the sum of all ally
        // positions.
        for (PathfinderMob ally : allies) {
            double distanceSqr = mob.distanceToSqr(ally);
            if (distanceSqr < closestAllyDistanceSqr) {
                closestAllyDistanceSqr = distanceSqr;
                nearestAlly = ally;
            }

            if ("leader".equals(ally.getPersistentData().getString("villagerpatrols_group_role"))
                    && distanceSqr < closestLeaderDistanceSqr) {
                closestLeaderDistanceSqr = distanceSqr;
                leader = ally;
            }

            center = center.add(ally.getX(), ally.getY(), ally.getZ());
        }

        // Preference order: first a far leader, then a far centroid, then a far nearest ally. For
        // example, with start distance 6, a leader 10 blocks away wins even if the centroid is 20
        // blocks away.
        if (leader != null && closestLeaderDistanceSqr > startDistanceSqr) {
            return leader.position();
        }

        // The centroid averages only the allies and leaves this mob out; allies at x=0 and x=10
        // give x=5.
        Vec3 centerPos = center.scale(1.0D / allies.size());
        if (mob.distanceToSqr(centerPos) > startDistanceSqr) {
            return centerPos;
        }

        if (nearestAlly != null && closestAllyDistanceSqr > startDistanceSqr) {
            return nearestAlly.position();
        }

        return null;
    }

    private boolean isGroupedAlly(PathfinderMob ally, String groupId) {
        if (ally == mob || !ally.isAlive()) {
            return false;
        }

        CompoundTag data = ally.getPersistentData();
        return data.contains(TAG_GROUP_ID) && groupId.equals(data.getString(TAG_GROUP_ID));
    }

    private void moveToTarget() {
        if (targetPos != null) {
            mob.getNavigation().moveTo(targetPos.x, targetPos.y, targetPos.z, speedModifier);
        }
    }
}
