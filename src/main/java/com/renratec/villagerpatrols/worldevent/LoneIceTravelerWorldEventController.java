/*
 * Steers the wolf companions of a lone ice traveler world event, one tick at a time. Each call
 * picks out the wolves tagged as companions in that group and finds the nearest living non-wolf
 * mob within reach that shares the wolf's group id and carries the traveler role. If no such mob
 * is found, the wolf is discarded. Otherwise the wolf walks toward that mob, stops once it is
 * close, and speeds up when it has fallen far behind. The class keeps no state of its own, since
 * group membership lives only in each entity's persistent-data tags.
 */
package com.renratec.villagerpatrols.worldevent;

import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.animal.Wolf;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class LoneIceTravelerWorldEventController {
    private static final String TAG_GROUP_ID = "villagerpatrols_group_id";
    private static final String TAG_GROUP_TYPE = "villagerpatrols_group_type";
    private static final String TAG_GROUP_ROLE = "villagerpatrols_group_role";

    /**
     * Horizontal amount added on each side of the wolf's bounding box when searching for the
     * leader; the vertical amount is a fixed 8 blocks.
     */
    private static final double SEARCH_RADIUS = 48.0D;
    /**
     * Both radii are kept squared so they can be compared directly with distanceToSqr: 9 here
     * means 3 blocks.
     */
    private static final double COMFORT_RADIUS_SQR = 3.0D * 3.0D;
    /**
     * 196 means 14 blocks.
     */
    private static final double FAR_DISTANCE_SQR = 14.0D * 14.0D;
    private static final double FOLLOW_SPEED = 0.7D;
    private static final double CATCH_UP_SPEED = 1.0D;

    private LoneIceTravelerWorldEventController() {
    }

    /**
     * Meant to run for any mob on each tick; the guards below return early on the client side, for
     * other group types, and for anything that is not a wolf with the wolf_companion role.
     */
    public static void tickMob(Mob mob) {
        if (!(mob.level() instanceof ServerLevel)) return;
        // getString gives an empty string for a missing key, so untagged mobs fail this check.
        if (!"lone_ice_traveler_world_event".equals(mob.getPersistentData().getString(TAG_GROUP_TYPE))) return;
        if (!(mob instanceof Wolf wolf) || !"wolf_companion".equals(mob.getPersistentData().getString(TAG_GROUP_ROLE))) {
            return;
        }

        // Sitting is cleared on every tick so that the navigation orders below can move the wolf.
        wolf.setOrderedToSit(false);
        PathfinderMob leader = findLeader(wolf);
        if (leader == null) {
            // When no leader is in range, the companion is removed from the world instead of being
            // left without a traveler.
            wolf.discard();
            return;
        }

        // Stops the wolf from attacking the very traveler it follows.
        if (wolf.getTarget() == leader) {
            wolf.setTarget(null);
        }

        Vec3 targetPos = leader.position();
        // Within 3 blocks the wolf halts; for example, a squared distance of 8 is at most 9, so
        // navigation stops and no new path is issued.
        if (wolf.distanceToSqr(targetPos) <= COMFORT_RADIUS_SQR) {
            if (wolf.getNavigation().isInProgress()) {
                wolf.getNavigation().stop();
            }
            return;
        }

        // A wolf 15 blocks away has 225 > 196 and uses 1.0; one 10 blocks away has 100 and uses
        // 0.7.
        double speed = wolf.distanceToSqr(leader) > FAR_DISTANCE_SQR ? CATCH_UP_SPEED : FOLLOW_SPEED;
        // The path is requested again on every tick, toward the leader's current position.
        wolf.getNavigation().moveTo(targetPos.x, targetPos.y, targetPos.z, speed);
    }

    /**
     * Returns the candidate with the smallest squared distance, or null if the list is empty; on a
     * tie, the earlier candidate in the list is kept.
     */
    private static PathfinderMob findLeader(Wolf wolf) {
        String groupId = wolf.getPersistentData().getString(TAG_GROUP_ID);
        AABB searchBox = wolf.getBoundingBox().inflate(SEARCH_RADIUS, 8.0D, SEARCH_RADIUS);
        List<PathfinderMob> leaders = wolf.level().getEntitiesOfClass(PathfinderMob.class, searchBox, candidate -> isMatchingLeader(candidate, groupId, wolf));

        PathfinderMob nearestLeader = null;
        double nearestDistance = Double.MAX_VALUE;
        for (PathfinderMob candidate : leaders) {
            double distance = wolf.distanceToSqr(candidate);
            if (distance < nearestDistance) {
                nearestDistance = distance;
                nearestLeader = candidate;
            }
        }
        return nearestLeader;
    }

    /**
     * Rejects the wolf itself, dead mobs and any wolf, then requires the group id, group type and
     * traveler role to all match.
     */
    private static boolean isMatchingLeader(PathfinderMob candidate, String groupId, Wolf wolf) {
        if (candidate == wolf || !candidate.isAlive()) return false;
        if (candidate.getType() == EntityType.WOLF) return false;

        CompoundTag data = candidate.getPersistentData();
        return groupId.equals(data.getString(TAG_GROUP_ID))
                && "lone_ice_traveler_world_event".equals(data.getString(TAG_GROUP_TYPE))
                && "traveler".equals(data.getString(TAG_GROUP_ROLE));
    }
}
