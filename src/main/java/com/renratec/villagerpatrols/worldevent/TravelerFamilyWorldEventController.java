/*
 * Steers each traveler family member toward a side slot beside its leader on every server tick.
 * tickMob first lets the compat layer initialize the family and decide whether this controller
 * should drive the mob. Only then does it find the nearest living same-group "traveler_leader"
 * within 48 blocks and path toward the slot. Unlike the shepherd controller, nothing here holds
 * the leader back, and slot points are not snapped to a surface.
 */
package com.renratec.villagerpatrols.worldevent;

import com.renratec.villagerpatrols.compat.SlimPatchCompat;

import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class TravelerFamilyWorldEventController {
	private static final String TAG_GROUP_ID = "villagerpatrols_group_id";
	private static final String TAG_GROUP_TYPE = "villagerpatrols_group_type";
	private static final String TAG_GROUP_ROLE = "villagerpatrols_group_role";
	private static final double SEARCH_RADIUS = 48.0D;
	private static final double FORMATION_DISTANCE = 1.2D;
	private static final double COMFORT_RADIUS_SQR = 0.81D;
	private static final double FAR_DISTANCE_SQR = 10.0D * 10.0D;
	private static final double FOLLOW_SPEED = 0.45D;
	private static final double CATCH_UP_SPEED = 0.55D;
	private static final double SOFT_ADVANCE_DISTANCE = 0.75D;
	private static final double LEADER_MOVING_DISTANCE_SQR = 0.01D;

	private TravelerFamilyWorldEventController() {
	}

	/**
	 * Runs for every mob of this group type, the leader included; the leader excludes itself from
	 * the search, so it moves here only if another leader of its group is in range.
	 */
	public static void tickMob(Mob mob) {
		if (!(mob.level() instanceof ServerLevel level)) {
			return;
		}

		if (!TravelerFamilyWorldEvent.GROUP_TYPE.equals(mob.getPersistentData().getString(TAG_GROUP_TYPE))) {
			return;
		}

		SlimPatchCompat.tryInitializeTravelerFamily(level, mob);
		if (!SlimPatchCompat.shouldUseTravelerFamilyFollowController(mob)) {
			return;
		}

		if (!(mob instanceof PathfinderMob pathfinderMob)) {
			return;
		}

		// A mob with a target or in an aggressive state is left to its own goals.
		if (mob.getTarget() != null || mob.isAggressive()) {
			return;
		}

		PathfinderMob leader = findLeader(pathfinderMob);
		if (leader == null) {
			return;
		}

		Vec3 targetPos = resolveFormationTarget(pathfinderMob, leader);
		if (targetPos == null) {
			return;
		}

		// The mob idles only when it is within 0.9 blocks of its slot (0.81 squared), within 10
		// blocks of the leader, and the leader is still.
		if (pathfinderMob.distanceToSqr(targetPos) <= COMFORT_RADIUS_SQR
				&& pathfinderMob.distanceToSqr(leader) <= FAR_DISTANCE_SQR
				&& !isLeaderTraveling(leader)) {
			pathfinderMob.getNavigation().stop();
			return;
		}

		double speed = pathfinderMob.distanceToSqr(leader) > FAR_DISTANCE_SQR ? CATCH_UP_SPEED : FOLLOW_SPEED;
		// A new path is requested on every tick the mob is not idle.
		pathfinderMob.getNavigation().moveTo(targetPos.x, targetPos.y, targetPos.z, speed);
	}

	private static PathfinderMob findLeader(PathfinderMob mob) {
		String groupId = mob.getPersistentData().getString(TAG_GROUP_ID);
		AABB searchBox = mob.getBoundingBox().inflate(SEARCH_RADIUS, 8.0D, SEARCH_RADIUS);
		List<PathfinderMob> leaders = mob.level().getEntitiesOfClass(PathfinderMob.class, searchBox,
				possibleLeader -> isMatchingLeader(possibleLeader, groupId, mob));

		PathfinderMob nearestLeader = null;
		double nearestDistance = Double.MAX_VALUE;
		for (PathfinderMob candidate : leaders) {
			double distance = mob.distanceToSqr(candidate);
			if (distance >= nearestDistance) {
				continue;
			}
			nearestDistance = distance;
			nearestLeader = candidate;
		}

		return nearestLeader;
	}

	private static boolean isMatchingLeader(PathfinderMob candidate, String groupId, PathfinderMob mob) {
		if (candidate == mob || !candidate.isAlive()) {
			return false;
		}

		CompoundTag data = candidate.getPersistentData();
		return groupId.equals(data.getString(TAG_GROUP_ID))
				&& TravelerFamilyWorldEvent.GROUP_TYPE.equals(data.getString(TAG_GROUP_TYPE))
				&& "traveler_leader".equals(data.getString(TAG_GROUP_ROLE));
	}

	private static Vec3 resolveFormationTarget(PathfinderMob mob, PathfinderMob leader) {
		Vec3 desiredTarget = leader.position().add(resolveFormationOffset(mob, leader));
		if (isLeaderTraveling(leader)) {
			desiredTarget = desiredTarget.add(resolveLeaderForward(leader).scale(SOFT_ADVANCE_DISTANCE));
		}
		return desiredTarget;
	}

	/**
	 * The offset is purely sideways. With forward (0,0,1), index 0 gives (-1.2,0,0), index 1 gives
	 * (1.2,0,0) and index 2 gives (-2.4,0,0). A mob missing from the companion list gets index -1,
	 * which is clamped to 0.
	 */
	private static Vec3 resolveFormationOffset(PathfinderMob mob, PathfinderMob leader) {
		Vec3 forward = resolveLeaderForward(leader);
		Vec3 side = new Vec3(-forward.z, 0.0D, forward.x);
		List<PathfinderMob> companions = SlimPatchCompat.findTravelerFamilyCompanions(mob);
		int index = Math.max(0, companions.indexOf(mob));
		int row = index / 2 + 1;
		double sideSign = index % 2 == 0 ? 1.0D : -1.0D;
		return side.scale(FORMATION_DISTANCE * sideSign * row);
	}

	private static Vec3 resolveLeaderForward(PathfinderMob leader) {
		Vec3 motion = leader.getDeltaMovement();
		Vec3 horizontalMotion = new Vec3(motion.x, 0.0D, motion.z);
		if (horizontalMotion.lengthSqr() > 0.04D) {
			return horizontalMotion.normalize();
		}

		Vec3 view = leader.getViewVector(1.0F);
		Vec3 horizontalView = new Vec3(view.x, 0.0D, view.z);
		if (horizontalView.lengthSqr() > 0.0001D) {
			return horizontalView.normalize();
		}

		return new Vec3(0.0D, 0.0D, 1.0D);
	}

	/**
	 * The leader counts as traveling above 0.1 blocks per tick of horizontal motion, or while its
	 * navigation still has a path.
	 */
	private static boolean isLeaderTraveling(PathfinderMob leader) {
		Vec3 motion = leader.getDeltaMovement();
		Vec3 horizontalMotion = new Vec3(motion.x, 0.0D, motion.z);
		return horizontalMotion.lengthSqr() > LEADER_MOVING_DISTANCE_SQR || !leader.getNavigation().isDone();
	}
}
