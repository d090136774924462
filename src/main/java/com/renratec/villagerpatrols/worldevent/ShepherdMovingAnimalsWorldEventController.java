/*
 * Moves a shepherd-led group each server tick: the mob tagged as leader walks toward surface
 * points 32 to 64 blocks ahead, and mobs tagged as sheep path to formation slots behind it.
 * tickMob reads the role from persistent data and sends each mob to the leader or follower logic.
 * Leaders keep per-UUID travel state in a static map, while followers find their leader and slot
 * by scanning a 48-block box for same-group mobs on every tick. The leader stands still while any
 * follower is more than 8 blocks from its slot, so the group moves at the pace of its slowest
 * member.
 */
package com.renratec.villagerpatrols.worldevent;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class ShepherdMovingAnimalsWorldEventController {
	private static final String TAG_GROUP_ID = "villagerpatrols_group_id";
	private static final String TAG_GROUP_TYPE = "villagerpatrols_group_type";
	private static final String TAG_GROUP_ROLE = "villagerpatrols_group_role";

	/**
	 * A target is replaced on arrival within 3 blocks, after 200 ticks, or after 60 ticks without
	 * moving 2 blocks (4 squared) from the last progress point.
	 */
	private static final int MIN_TARGET_DISTANCE = 32;
	private static final int MAX_TARGET_DISTANCE = 64;
	private static final int MAX_TARGET_TIME = 200;
	private static final int STUCK_TIMEOUT = 60;
	private static final int BIG_TURN_AFTER_FAILED_ATTEMPTS = 8;
	private static final double ARRIVAL_DISTANCE_SQR = 9.0D;
	private static final double MIN_PROGRESS_DISTANCE_SQR = 4.0D;
	private static final float MAX_TURN_ANGLE_RADIANS = (float) Math.toRadians(45.0D);
	private static final double SEARCH_RADIUS = 48.0D;

	/**
	 * Squared values are compared against distanceToSqr, so 4.0 means within 2 blocks and 100.0
	 * means beyond 10 blocks.
	 */
	private static final double FORMATION_DISTANCE = 2.0D;
	private static final double COMFORT_RADIUS_SQR = 4.0D;
	private static final double FAR_DISTANCE_SQR = 100.0D;
	private static final double FOLLOWER_WAIT_DISTANCE_SQR = 64.0D;
	private static final double FOLLOW_SPEED = 0.55D;
	private static final double CATCH_UP_SPEED = 0.75D;
	private static final double SOFT_ADVANCE_DISTANCE = 0.75D;

	private static final double LEADER_MOVING_DISTANCE_SQR = 0.01D;
	private static final double HARD_CORRECTION_DISTANCE_SQR = 9.0D;

	/**
	 * Repath delays are drawn uniformly from 15 to 25 ticks inclusive.
	 */
	private static final int REPATH_INTERVAL_MIN_TICKS = 15;
	private static final int REPATH_INTERVAL_MAX_TICKS = 25;

	/**
	 * Keyed by leader UUID. Entries are made on a leader's first travel tick, after dropping those
	 * of leaders no longer alive in the level. They are not written to NBT, so a reload gives every
	 * leader a new heading.
	 */
	private static final Map<UUID, TravelState> LEADER_STATES = new HashMap<>();

	private ShepherdMovingAnimalsWorldEventController() {
	}

	/**
	 * Only mobs on the server with this group type are handled, and a role other than the two
	 * checked does nothing.
	 */
	public static void tickMob(Mob mob) {
		if (!(mob.level() instanceof ServerLevel level)) {
			return;
		}

		if (!"shepherd_moving_animals_world_event".equals(mob.getPersistentData().getString(TAG_GROUP_TYPE))) {
			return;
		}

		String role = mob.getPersistentData().getString(TAG_GROUP_ROLE);
		if ("shepherd_leader".equals(role)) {
			tickLeader(level, mob);
			return;
		}

		if ("sheep".equals(role)) {
			tickFollower(level, mob);
		}
	}

	private static void tickLeader(ServerLevel level, Mob mob) {
		ShepherdMovingAnimalsWorldEvent.applyShepherdCompatibility(mob);
		if (mob.getMainHandItem().getItem() != Items.WHEAT) {
			ShepherdMovingAnimalsWorldEvent.applyShepherdCompatibility(mob);
		}
		// A leader that cannot pathfind still gets the compatibility step but takes no travel.
		if (!(mob instanceof PathfinderMob leader)) {
			return;
		}

		// Combat, riding or a leash suspends travel without advancing any timer, so the same
		// target resumes afterwards.
		if (leader.getTarget() != null || leader.isAggressive() || leader.isPassenger() || leader.isLeashed()) {
			return;
		}

		// Wait in place until stragglers have caught up.
		if (hasDistantFollower(leader)) {
			leader.getNavigation().stop();
			return;
		}

		// Pruning runs only when a leader with no entry appears; any UUID that does not resolve to
		// a living mob in this level, which includes leaders in other levels, is dropped.
		if (!LEADER_STATES.containsKey(leader.getUUID())) {
			LEADER_STATES.keySet().removeIf(id -> !(level.getEntity(id) instanceof Mob other && other.isAlive()));
		}
		TravelState state = LEADER_STATES.computeIfAbsent(leader.getUUID(), ignored -> new TravelState());
		// A fresh target resets both timers and the progress anchor. If none is found, null is
		// stored, this tick ends at the next check, and the next tick searches again.
		if (state.targetPos == null || shouldPickNewLeaderTarget(leader, state)) {
			state.targetPos = findNextLeaderTarget(level, leader, state);
			state.targetTime = 0;
			state.stuckTime = 0;
			state.lastProgressPos = leader.position();
		}

		if (state.targetPos == null) {
			return;
		}

		// Progress counts only after the leader moves 2 blocks from the anchor, which then jumps
		// forward; drifting 1.5 blocks over 60 ticks therefore still counts as stuck.
		state.targetTime++;
		Vec3 currentPos = leader.position();
		if (state.lastProgressPos != null) {
			if (currentPos.distanceToSqr(state.lastProgressPos) >= MIN_PROGRESS_DISTANCE_SQR) {
				state.lastProgressPos = currentPos;
				state.stuckTime = 0;
			} else {
				state.stuckTime++;
			}
		} else {
			state.lastProgressPos = currentPos;
		}

		// nextPathTick starts at 0, so the first travel tick paths at once; after that a path is
		// reissued every 15 to 25 ticks, or as soon as navigation finishes.
		state.nextPathTick--;
		if (state.nextPathTick <= 0 || leader.getNavigation().isDone()) {
			state.nextPathTick = randomRepathInterval(leader.getRandom());
			leader.getNavigation().moveTo(state.targetPos.x, state.targetPos.y, state.targetPos.z, FOLLOW_SPEED);
		}
	}

	private static void tickFollower(ServerLevel level, Mob mob) {
		if (!(mob instanceof PathfinderMob follower)) {
			return;
		}

		if (follower.isPassenger() || follower.isLeashed()) {
			return;
		}

		// A target is cleared on every tick, so sheep never keep chasing anything.
		if (follower.getTarget() != null) {
			follower.setTarget(null);
		}

		PathfinderMob leader = findLeader(follower);
		if (leader == null) {
			return;
		}

		Vec3 targetPos = resolveFormationTarget(follower, leader);
		if (targetPos == null) {
			return;
		}

		// A sheep idles only when it is within 2 blocks of its slot, within 10 blocks of the
		// leader, and the leader is not traveling.
		if (follower.distanceToSqr(targetPos) <= COMFORT_RADIUS_SQR
				&& follower.distanceToSqr(leader) <= FAR_DISTANCE_SQR
				&& !isLeaderTraveling(leader)) {
			follower.getNavigation().stop();
			return;
		}

		// A sheep more than 10 blocks from the leader moves at 0.75 instead of 0.55.
		double speed = follower.distanceToSqr(leader) > FAR_DISTANCE_SQR ? CATCH_UP_SPEED : FOLLOW_SPEED;
		// While the leader travels, a sheep repaths only when its path has ended or it has drifted
		// more than 3 blocks from its slot; otherwise it keeps its current path.
		if (isLeaderTraveling(leader)
				&& (follower.getNavigation().isDone() || follower.distanceToSqr(targetPos) > HARD_CORRECTION_DISTANCE_SQR)) {
			follower.getNavigation().moveTo(targetPos.x, targetPos.y, targetPos.z, speed);
			return;
		}

		if (follower.tickCount % randomRepathInterval(follower.getRandom()) == follower.getId() % randomRepathInterval(follower.getRandom())) {
			follower.getNavigation().moveTo(targetPos.x, targetPos.y, targetPos.z, speed);
		}
	}

	/**
	 * Returns the nearest living same-group leader in a box 48 blocks wide each way and 8 blocks
	 * tall around the mob, or null if none is there.
	 */
	private static PathfinderMob findLeader(PathfinderMob mob) {
		String groupId = mob.getPersistentData().getString(TAG_GROUP_ID);
		AABB searchBox = mob.getBoundingBox().inflate(SEARCH_RADIUS, 8.0D, SEARCH_RADIUS);
		List<PathfinderMob> leaders = mob.level().getEntitiesOfClass(PathfinderMob.class, searchBox,
				possibleLeader -> isMatchingLeader(possibleLeader, groupId, mob));

		PathfinderMob nearestLeader = null;
		double nearestDistance = Double.MAX_VALUE;
		for (PathfinderMob candidate : leaders) {
			double distance = mob.distanceToSqr(candidate);
			if (distance < nearestDistance) {
				nearestDistance = distance;
				nearestLeader = candidate;
			}
		}

		return nearestLeader;
	}

	private static boolean isMatchingLeader(PathfinderMob candidate, String groupId, PathfinderMob mob) {
		if (candidate == mob || !candidate.isAlive()) {
			return false;
		}

		CompoundTag data = candidate.getPersistentData();
		return groupId.equals(data.getString(TAG_GROUP_ID))
				&& "shepherd_moving_animals_world_event".equals(data.getString(TAG_GROUP_TYPE))
				&& "shepherd_leader".equals(data.getString(TAG_GROUP_ROLE));
	}

	/**
	 * True when any unleashed same-group sheep in the search box is more than 8 blocks (64 squared)
	 * from its formation slot. Sheep outside the box never hold the leader back.
	 */
	private static boolean hasDistantFollower(PathfinderMob leader) {
		String groupId = leader.getPersistentData().getString(TAG_GROUP_ID);
		AABB searchBox = leader.getBoundingBox().inflate(SEARCH_RADIUS, 8.0D, SEARCH_RADIUS);
		List<PathfinderMob> followers = leader.level().getEntitiesOfClass(PathfinderMob.class, searchBox,
				candidate -> isMatchingFollower(candidate, groupId, leader));

		for (PathfinderMob follower : followers) {
			if (!follower.isLeashed()
					&& follower.distanceToSqr(resolveFormationTarget(follower, leader)) > FOLLOWER_WAIT_DISTANCE_SQR) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Adds the slot offset to the leader's position, pushes it 0.75 blocks ahead while the leader
	 * travels, and then snaps it to a nearby valid surface when on the server.
	 */
	private static Vec3 resolveFormationTarget(PathfinderMob mob, PathfinderMob leader) {
		Vec3 desiredTarget = leader.position().add(resolveFormationOffset(mob, leader));
		if (isLeaderTraveling(leader)) {
			desiredTarget = desiredTarget.add(resolveLeaderForward(leader).scale(SOFT_ADVANCE_DISTANCE));
		}
		if (mob.level() instanceof ServerLevel level) {
			return findNavigableTarget(level, leader, desiredTarget);
		}
		return desiredTarget;
	}

	/**
	 * With forward (0,0,1), side is (-1,0,0). Slot 0 gives row 1 and sign +1, so the offset is
	 * (-2,0,-2.5). Slot 1 gives (2,0,-2.5), and slot 2 gives row 2 and (-4,0,-4).
	 */
	private static Vec3 resolveFormationOffset(PathfinderMob mob, PathfinderMob leader) {
		Vec3 forward = resolveLeaderForward(leader);
		Vec3 side = new Vec3(-forward.z, 0.0D, forward.x);
		int slot = findFollowerFormationSlot(mob, leader);
		int row = slot / 2 + 1;
		double sideSign = slot % 2 == 0 ? 1.0D : -1.0D;
		return side.scale(FORMATION_DISTANCE * sideSign * row).add(forward.scale(-(1.0D + row * 1.5D)));
	}

	/**
	 * The slot is the sheep's index in a UUID-sorted list of same-group sheep, so every caller
	 * that sees the same sheep agrees on each one's slot.
	 */
	private static int findFollowerFormationSlot(PathfinderMob mob, PathfinderMob leader) {
		String groupId = mob.getPersistentData().getString(TAG_GROUP_ID);
		AABB searchBox = mob.getBoundingBox().inflate(SEARCH_RADIUS, 8.0D, SEARCH_RADIUS);
		List<PathfinderMob> followers = new ArrayList<>(mob.level().getEntitiesOfClass(PathfinderMob.class, searchBox,
				candidate -> isMatchingFollower(candidate, groupId, leader)));
		followers.sort(Comparator.comparing(Entity::getUUID));

		for (int index = 0; index < followers.size(); index++) {
			if (followers.get(index).getUUID().equals(mob.getUUID())) {
				return index;
			}
		}

		// When the sheep is missing from its own list, it falls back to a slot from 0 to 3 taken
		// from its UUID hash.
		return Mth.abs(mob.getUUID().hashCode()) % 4;
	}

	private static boolean isMatchingFollower(PathfinderMob candidate, String groupId, PathfinderMob leader) {
		if (!candidate.isAlive() || candidate == leader) {
			return false;
		}

		CompoundTag data = candidate.getPersistentData();
		String role = data.getString(TAG_GROUP_ROLE);
		return groupId.equals(data.getString(TAG_GROUP_ID))
				&& "shepherd_moving_animals_world_event".equals(data.getString(TAG_GROUP_TYPE))
				&& "sheep".equals(role);
	}

	private static boolean shouldPickNewLeaderTarget(PathfinderMob leader, TravelState state) {
		if (state.targetPos == null) {
			return true;
		}
		// 9.0 squared is a 3-block arrival radius.
		if (leader.distanceToSqr(state.targetPos) <= ARRIVAL_DISTANCE_SQR) {
			return true;
		}

		return state.targetTime >= MAX_TARGET_TIME || state.stuckTime >= STUCK_TIMEOUT;
	}

	/**
	 * Makes 12 attempts. The first eight turn at most 45 degrees from the current heading and the
	 * last four may turn any way. For example, heading 0, distance 40 and a turn of 22.5 degrees
	 * give offsets of 37 and 15. Success saves the new heading so the route drifts gradually, and
	 * failure sets a random heading for the next search.
	 */
	private static Vec3 findNextLeaderTarget(ServerLevel level, PathfinderMob leader, TravelState state) {
		RandomSource random = leader.getRandom();
		BlockPos origin = leader.blockPosition();
		ensureTravelAngle(leader, state, random);

		for (int attempt = 0; attempt < 12; attempt++) {
			float maxTurn = attempt >= BIG_TURN_AFTER_FAILED_ATTEMPTS ? (float) Math.PI : MAX_TURN_ANGLE_RADIANS;
			float angle = state.travelAngle + (random.nextFloat() * 2.0F - 1.0F) * maxTurn;
			int distance = MIN_TARGET_DISTANCE + random.nextInt(MAX_TARGET_DISTANCE - MIN_TARGET_DISTANCE + 1);
			int offsetX = (int) Math.round(Math.cos(angle) * distance);
			int offsetZ = (int) Math.round(Math.sin(angle) * distance);
			BlockPos sample = origin.offset(offsetX, 0, offsetZ);
			if (!level.isLoaded(sample)) {
				continue;
			}
			// The heightmap skips leaves, so a point under a tree lands on the ground below rather
			// than on the canopy.
			BlockPos surface = level.getHeightmapPos(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, sample);
			if (!isValidSurface(level, surface)) {
				continue;
			}
			state.travelAngle = angle;
			state.hasTravelAngle = true;
			return Vec3.atBottomCenterOf(surface);
		}

		state.travelAngle = random.nextFloat() * (float) (Math.PI * 2.0D);
		state.hasTravelAngle = true;
		return null;
	}

	/**
	 * Sets the first heading from horizontal motion above 0.2 blocks per tick (0.04 squared), then
	 * from the view direction, and otherwise at random. atan2(z, x) matches the cos/sin pairing
	 * used to build offsets.
	 */
	private static void ensureTravelAngle(PathfinderMob leader, TravelState state, RandomSource random) {
		if (state.hasTravelAngle) {
			return;
		}

		Vec3 motion = leader.getDeltaMovement();
		Vec3 horizontalMotion = new Vec3(motion.x, 0.0D, motion.z);
		if (horizontalMotion.lengthSqr() > 0.04D) {
			state.travelAngle = (float) Math.atan2(horizontalMotion.z, horizontalMotion.x);
			state.hasTravelAngle = true;
			return;
		}

		Vec3 view = leader.getViewVector(1.0F);
		Vec3 horizontalView = new Vec3(view.x, 0.0D, view.z);
		if (horizontalView.lengthSqr() > 0.0001D) {
			state.travelAngle = (float) Math.atan2(horizontalView.z, horizontalView.x);
			state.hasTravelAngle = true;
			return;
		}

		state.travelAngle = random.nextFloat() * (float) (Math.PI * 2.0D);
		state.hasTravelAngle = true;
	}

	/**
	 * Uses the same fallbacks as ensureTravelAngle, ending at +Z when both motion and view are
	 * vertical or zero.
	 */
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
	 * Tries the desired column, then its eight neighbours. Offsets relative to the leader's block
	 * give absolute columns baseX plus dx and baseZ plus dz. If none is valid, the unsnapped point
	 * is returned.
	 */
	private static Vec3 findNavigableTarget(ServerLevel level, PathfinderMob leader, Vec3 desiredTarget) {
		int[][] offsets = {{0, 0}, {1, 0}, {-1, 0}, {0, 1}, {0, -1}, {1, 1}, {-1, 1}, {1, -1}, {-1, -1}};
		int baseX = Mth.floor(desiredTarget.x);
		int baseZ = Mth.floor(desiredTarget.z);
		for (int[] offset : offsets) {
			BlockPos sample = leader.blockPosition().offset(baseX - leader.getBlockX() + offset[0], 0, baseZ - leader.getBlockZ() + offset[1]);
			if (!level.isLoaded(sample)) {
				continue;
			}
			BlockPos surface = level.getHeightmapPos(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, sample);
			if (isValidSurface(level, surface)) {
				return Vec3.atBottomCenterOf(surface);
			}
		}

		return desiredTarget;
	}

	/**
	 * Requires both blocks to be loaded, open to the sky, free of fluid in the tile and above it,
	 * and standing on a block that blocks motion.
	 */
	private static boolean isValidSurface(ServerLevel level, BlockPos pos) {
		return level.isLoaded(pos)
				&& level.isLoaded(pos.above())
				&& level.canSeeSkyFromBelowWater(pos)
				&& level.getFluidState(pos).isEmpty()
				&& level.getFluidState(pos.above()).isEmpty()
				&& level.getBlockState(pos.below()).blocksMotion();
	}

	/**
	 * The leader counts as traveling above 0.1 blocks per tick of horizontal motion, or while it
	 * has an unfinished path.
	 */
	private static boolean isLeaderTraveling(PathfinderMob leader) {
		Vec3 motion = leader.getDeltaMovement();
		Vec3 horizontalMotion = new Vec3(motion.x, 0.0D, motion.z);
		return horizontalMotion.lengthSqr() > LEADER_MOVING_DISTANCE_SQR || !leader.getNavigation().isDone();
	}
	private static int randomRepathInterval(RandomSource random) {
		return REPATH_INTERVAL_MIN_TICKS + random.nextInt(REPATH_INTERVAL_MAX_TICKS - REPATH_INTERVAL_MIN_TICKS + 1);
	}

	/**
	 * Mutable per-leader state, kept only in LEADER_STATES; nextPathTick counts down to the next
	 * path request.
	 */
	private static final class TravelState {
		private Vec3 targetPos;
		private Vec3 lastProgressPos;
		private float travelAngle;
		private boolean hasTravelAngle;
		private int nextPathTick;
		private int targetTime;
		private int stuckTime;
	}
}
