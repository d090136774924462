/*
 * Lets a mob that is fighting a player switch to a nearby non-player enemy. The check runs on the
 * server every 20 ticks, with the slot offset by entity id. It scans a box for the nearest
 * visible, attackable, non-allied candidate that passes the caller's predicate. It retargets only
 * when that candidate is clearly closer than the player.
 */
package com.renratec.villagerpatrols.entity;

import java.util.function.Predicate;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;

public final class CombatRetargeting {
    private static final int RETARGET_INTERVAL_TICKS = 20;
    private static final double RETARGET_RANGE = 20.0D;
    private static final double RETARGET_RANGE_Y = 8.0D;
    /**
     * Squared-distance margin the candidate must beat the player by, equal to a 4-block gap at
     * zero range.
     */
    private static final double PLAYER_DISTANCE_ADVANTAGE_SQR = 16.0D;

    private CombatRetargeting() {
    }

    public static void retargetFromPlayerIfNeeded(Mob mob, Predicate<LivingEntity> candidatePredicate) {
        if (mob.level().isClientSide() || !mob.isAlive()) {
            return;
        }
        // Staggers mobs across ticks. A mob with id 45 checks when tickCount % 20 is 5, that is at
        // ticks 5, 25 and 45, so not every mob scans on the same tick.
        if (mob.tickCount % RETARGET_INTERVAL_TICKS != mob.getId() % RETARGET_INTERVAL_TICKS) {
            return;
        }

        LivingEntity currentTarget = mob.getTarget();
        if (!(currentTarget instanceof Player playerTarget) || !playerTarget.isAlive()) {
            return;
        }

        LivingEntity nearestCandidate = null;
        double nearestDistance = Double.MAX_VALUE;
        // The box extends 20 blocks horizontally and 8 vertically on each side, and the current
        // player target is excluded.
        for (LivingEntity candidate : mob.level().getEntitiesOfClass(
                LivingEntity.class,
                mob.getBoundingBox().inflate(RETARGET_RANGE, RETARGET_RANGE_Y, RETARGET_RANGE),
                entity -> entity != mob
                        && entity != currentTarget
                        && entity.isAlive()
                        && !entity.isRemoved()
                        && mob.canAttack(entity)
                        && !mob.isAlliedTo(entity)
                        && mob.hasLineOfSight(entity)
                        && candidatePredicate.test(entity)
        )) {
            double distance = mob.distanceToSqr(candidate);
            // A strict comparison, so on equal distances the first candidate found is kept.
            if (distance < nearestDistance) {
                nearestDistance = distance;
                nearestCandidate = candidate;
            }
        }

        if (nearestCandidate == null) {
            return;
        }

        double playerDistance = mob.distanceToSqr(playerTarget);
        // Squared distances decide the switch. A candidate at 3 blocks (9) against a player at 5
        // blocks (25) gives 9+16=25, which is not below 25, so the mob stays on the player; with
        // the player at 6 blocks (36) it switches.
        if (nearestDistance + PLAYER_DISTANCE_ADVANTAGE_SQR < playerDistance) {
            mob.setTarget(nearestCandidate);
        }
    }
}
