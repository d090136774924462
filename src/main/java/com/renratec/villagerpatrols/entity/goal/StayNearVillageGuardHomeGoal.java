/*
 * Walks an idle guard mob back toward a home position from VillageGuardHome once it strays beyond
 * the start distance, and keeps it walking until it is inside the stop distance. The goal stands
 * down whenever the mob has a living target, is aggressive, or gave or took a hit within the last
 * 100 ticks. The destination is a random surface block around home. It is picked again when the
 * mob's tickCount is divisible by 20, when there is no destination, or when the mob comes within 3
 * blocks of it. Beyond 48 blocks the mob heads for the surface above home itself.
 */
package com.renratec.villagerpatrols.entity.goal;

import com.renratec.villagerpatrols.village.VillageGuardHome;

import java.util.EnumSet;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.level.levelgen.Heightmap;

public class StayNearVillageGuardHomeGoal extends Goal {
    private static final int COMBAT_COOLDOWN_TICKS = 100;
    private static final int BELL_SEARCH_RADIUS = 48;
    /**
     * Beyond 48 blocks (2304 squared) the random spread is skipped and the destination is home
     * itself.
     */
    private static final double HARD_RETURN_DISTANCE_SQR = 48.0D * 48.0D;

    private final PathfinderMob mob;
    private final double speedModifier;
    private final double startDistanceSqr;
    private final double stopDistanceSqr;
    private final int returnTargetRandomRadius;

    private BlockPos homePos;
    private BlockPos returnTarget;

    public StayNearVillageGuardHomeGoal(
            PathfinderMob mob,
            double speedModifier,
            double startDistance,
            double stopDistance,
            int returnTargetRandomRadius
    ) {
        this.mob = mob;
        this.speedModifier = speedModifier;
        this.startDistanceSqr = startDistance * startDistance;
        this.stopDistanceSqr = stopDistance * stopDistance;
        this.returnTargetRandomRadius = returnTargetRandomRadius;
        this.setFlags(EnumSet.of(Goal.Flag.MOVE));
    }

    @Override
    public boolean canUse() {
        if (!canReturnHome()) {
            return false;
        }

        // Home is resolved again on every canUse call and stored; canContinueToUse compares
        // against this stored value and does not resolve it again.
        homePos = VillageGuardHome.resolveHome(mob, BELL_SEARCH_RADIUS);
        return homePos != null && mob.blockPosition().distSqr(homePos) > startDistanceSqr;
    }

    @Override
    public boolean canContinueToUse() {
        // With start larger than stop, for example 16 and 8, the mob leaves when it is 16 or more
        // blocks out and keeps returning until it is within 8.
        return canReturnHome() && homePos != null && mob.blockPosition().distSqr(homePos) > stopDistanceSqr;
    }

    @Override
    public void start() {
        pickReturnTarget();
        moveToReturnTarget();
    }

    @Override
    public void stop() {
        homePos = null;
        returnTarget = null;
        mob.getNavigation().stop();
    }

    @Override
    public void tick() {
        if (homePos == null) {
            return;
        }

        // A destination within 3 blocks (9 squared) counts as reached, and a new one is drawn at
        // once. A null destination is retried on every tick.
        if (mob.tickCount % 20 == 0 || returnTarget == null || mob.blockPosition().distSqr(returnTarget) < 9.0D) {
            pickReturnTarget();
            moveToReturnTarget();
        }
    }

    private boolean canReturnHome() {
        if (mob.level().isClientSide() || !mob.isAlive() || !VillageGuardHome.hasHome(mob)) {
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
        return entity != null && entity.isAlive() && mob.tickCount - timestamp < COMBAT_COOLDOWN_TICKS;
    }

    private void pickReturnTarget() {
        if (!(mob.level() instanceof ServerLevel serverLevel) || homePos == null) {
            returnTarget = null;
            return;
        }

        if (mob.blockPosition().distSqr(homePos) > HARD_RETURN_DISTANCE_SQR) {
            BlockPos fallback = serverLevel.getHeightmapPos(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, homePos);
            // If the surface above home is not valid, the raw home position is used, so a mob this
            // far out always gets a destination.
            returnTarget = VillageGuardHome.isValidSurface(serverLevel, fallback) ? fallback : homePos;
            return;
        }

        for (int attempt = 0; attempt < 16; attempt++) {
            // nextInt(2r+1)-r gives offsets from -r to r; for example, r=4 gives -4 to 4. The
            // radius must be zero or more, because nextInt needs a positive bound.
            int offsetX = mob.getRandom().nextInt(returnTargetRandomRadius * 2 + 1) - returnTargetRandomRadius;
            int offsetZ = mob.getRandom().nextInt(returnTargetRandomRadius * 2 + 1) - returnTargetRandomRadius;
            BlockPos base = homePos.offset(offsetX, 0, offsetZ);
            // Unloaded columns are skipped but still use up one of the 16 attempts.
            if (!serverLevel.isLoaded(base)) {
                continue;
            }

            BlockPos surface = serverLevel.getHeightmapPos(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, base);
            if (VillageGuardHome.isValidSurface(serverLevel, surface)) {
                returnTarget = surface;
                return;
            }
        }

        BlockPos fallback = serverLevel.getHeightmapPos(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, homePos);
        // Unlike the far case, a failed fallback leaves returnTarget null. No path is set, and
        // tick tries again on the next tick.
        returnTarget = VillageGuardHome.isValidSurface(serverLevel, fallback) ? fallback : null;
    }

    private void moveToReturnTarget() {
        if (returnTarget != null) {
            // Adding 0.5 on X and Z aims at the center of the column; Y is the heightmap surface.
            mob.getNavigation().moveTo(
                    returnTarget.getX() + 0.5D,
                    returnTarget.getY(),
                    returnTarget.getZ() + 0.5D,
                    speedModifier
            );
        }
    }
}
