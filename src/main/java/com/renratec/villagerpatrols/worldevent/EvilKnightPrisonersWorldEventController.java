/*
 * Steers evil-knight prisoner groups one mob at a time through tickMob. tickMob leaves client-side
 * and non-event mobs alone, checks whether the group has fallen apart, and then hands knights to
 * tickKnight and all other mobs to tickPrisoner. The class holds no mutable state: group id, role
 * and restrained flag live in each mob's persistent data, and every call finds the group again by
 * searching a box around the ticking mob. Formation slots come from sorting members by UUID, so
 * each member works out the same order on its own and keeps a stable place beside or behind the
 * leader.
 */
package com.renratec.villagerpatrols.worldevent;

import com.renratec.villagerpatrols.entity.AbstractKnightEntity;
import com.renratec.villagerpatrols.entity.FemaleVillagerEntity;
import com.renratec.villagerpatrols.entity.MaleVillagerEntity;
import com.renratec.villagerpatrols.network.PrisonerPoseNetworking;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class EvilKnightPrisonersWorldEventController {
    /**
     * These keys must match the ones EvilKnightPrisonersWorldEvent writes at spawn.
     */
    private static final String TAG_GROUP_ID = "villagerpatrols_group_id";
    private static final String TAG_GROUP_TYPE = "villagerpatrols_group_type";
    private static final String TAG_GROUP_ROLE = "villagerpatrols_group_role";
    /**
     * Every search inflates the mob's box by 64 blocks horizontally and 8 vertically; a group
     * member outside that box counts as absent.
     */
    private static final double SEARCH_RADIUS = 64.0D;
    private static final double GUARD_FORMATION_DISTANCE = 3.5D;
    private static final double PRISONER_FORMATION_DISTANCE = 1.75D;
    private static final double FOLLOW_SPEED = 0.55D;
    private static final double RETURN_SPEED = 0.45D;
    /**
     * Squared distances: 4.0 is 2 blocks from the formation slot, and 16.0 below is 4 blocks from
     * the leader.
     */
    private static final double COMFORT_RADIUS_SQR = 4.0D;

    private static final double HARD_CORRECTION_DISTANCE_SQR = 16.0D;

    private EvilKnightPrisonersWorldEventController() {
    }

    /**
     * When the group is judged broken, non-knight members are released from restraint and nobody
     * is steered that tick. Nothing is removed.
     */
    public static void tickMob(Mob mob) {
        if (!(mob.level() instanceof ServerLevel level)) {
            return;
        }

        if (!EvilKnightPrisonersWorldEvent.GROUP_TYPE.equals(mob.getPersistentData().getString(TAG_GROUP_TYPE))) {
            return;
        }

        if (shouldCleanupBrokenEvent(level, mob)) {
            if (!(mob instanceof AbstractKnightEntity)) {
                setRestrained(mob, false);
            }
            return;
        }

        String groupId = mob.getPersistentData().getString(TAG_GROUP_ID);
        if (mob instanceof AbstractKnightEntity knight) {
            tickKnight(level, knight, groupId);
        } else {
            tickPrisoner(level, mob, groupId);
        }
    }

    /**
     * A knight that targets a prisoner of its own group drops that target, so guards never attack
     * their captives. Any other live target takes priority over keeping formation. The leader is
     * not steered here; only guards are moved toward their slot.
     */
    private static void tickKnight(ServerLevel level, AbstractKnightEntity knight, String groupId) {
        LivingEntity target = knight.getTarget();
        if (target instanceof Villager
                && groupId.equals(target.getPersistentData().getString(TAG_GROUP_ID))
                && EvilKnightPrisonersWorldEvent.PRISONER_ROLE.equals(target.getPersistentData().getString(TAG_GROUP_ROLE))) {
            knight.setTarget(null);
            target = null;
        }

        if (target != null && target.isAlive()) {
            return;
        }

        AbstractKnightEntity leader = findLeader(level, knight, groupId);
        if (leader == null || leader == knight) {
            return;
        }

        Vec3 targetPos = resolveGuardTarget(level, knight, leader, groupId);
        if (targetPos == null) {
            return;
        }

        // A new path is issued only when the guard is over 2 blocks from its slot or its
        // navigation has finished, so a path in progress near the slot is not restarted every
        // tick.
        if (knight.distanceToSqr(targetPos) > COMFORT_RADIUS_SQR || knight.getNavigation().isDone()) {
            knight.getNavigation().moveTo(targetPos.x, targetPos.y, targetPos.z, FOLLOW_SPEED);
        }
    }

    /**
     * Prisoners never keep a target. They count as restrained exactly while at least one live
     * leader or guard of their group is inside the search box. Once released they are no longer
     * moved.
     */
    private static void tickPrisoner(ServerLevel level, Mob prisoner, String groupId) {
        if (prisoner.getTarget() != null) {
            prisoner.setTarget(null);
        }

        List<AbstractKnightEntity> guards = findAliveGuards(level, prisoner, groupId);
        boolean restrained = !guards.isEmpty();
        setRestrained(prisoner, restrained);
        if (!restrained) {
            return;
        }

        AbstractKnightEntity leader = findLeader(level, prisoner, groupId);
        if (leader == null) {
            return;
        }

        Vec3 targetPos = resolvePrisonerTarget(level, prisoner, leader, groupId);
        if (targetPos == null) {
            return;
        }

        // For example, a prisoner 1 block from its slot and 3 blocks from the leader has 1 < 4 and
        // 9 < 16, so its navigation is stopped and it stands still. It moves again once it drifts
        // past 2 blocks from the slot or 4 blocks from the leader.
        boolean farFromTarget = prisoner.distanceToSqr(targetPos) > COMFORT_RADIUS_SQR;
        boolean farFromLeader = prisoner.distanceToSqr(leader) > HARD_CORRECTION_DISTANCE_SQR;

        if (farFromTarget || farFromLeader) {
            prisoner.getNavigation().moveTo(targetPos.x, targetPos.y, targetPos.z, RETURN_SPEED);
        } else {
            prisoner.getNavigation().stop();
        }
    }

    /**
     * Returns the knight holding the leader role if one is in range; otherwise the first knight
     * the search returned, or null when none is found.
     */
    private static AbstractKnightEntity findLeader(ServerLevel level, Mob mob, String groupId) {
        AABB searchBox = mob.getBoundingBox().inflate(SEARCH_RADIUS, 8.0D, SEARCH_RADIUS);
        List<AbstractKnightEntity> knights = findAliveGuards(level, mob, groupId);
        for (AbstractKnightEntity knight : knights) {
            if (EvilKnightPrisonersWorldEvent.LEADER_ROLE.equals(knight.getPersistentData().getString(TAG_GROUP_ROLE))) {
                return knight;
            }
        }

        return knights.isEmpty() ? null : knights.getFirst();
    }

    /**
     * Despite the name, the result holds both the leader and the guards of the group, and only
     * live entities.
     */
    private static List<AbstractKnightEntity> findAliveGuards(ServerLevel level, Mob mob, String groupId) {
        AABB searchBox = mob.getBoundingBox().inflate(SEARCH_RADIUS, 8.0D, SEARCH_RADIUS);
        return level.getEntitiesOfClass(AbstractKnightEntity.class, searchBox, candidate ->
                candidate.isAlive()
                        && EvilKnightPrisonersWorldEvent.GROUP_TYPE.equals(candidate.getPersistentData().getString(TAG_GROUP_TYPE))
                        && groupId.equals(candidate.getPersistentData().getString(TAG_GROUP_ID))
                        && (EvilKnightPrisonersWorldEvent.LEADER_ROLE.equals(candidate.getPersistentData().getString(TAG_GROUP_ROLE))
                        || EvilKnightPrisonersWorldEvent.GUARD_ROLE.equals(candidate.getPersistentData().getString(TAG_GROUP_ROLE))));
    }

    /**
     * Slots 0 and 1 put a guard 3.5 blocks to either side of the leader, and slots 2 and 3 put
     * guards diagonally behind at 3.5 blocks along each axis, about 4.95 blocks away. With forward
     * (0, 0, 1), side is (-1, 0, 0), so slot 0 lands at offset (-3.5, 0, 0) and slot 2 at (-3.5,
     * 0, -3.5).
     */
    private static Vec3 resolveGuardTarget(ServerLevel level, AbstractKnightEntity guard, AbstractKnightEntity leader, String groupId) {
        if (guard == leader) {
            return null;
        }

        Vec3 forward = resolveForward(leader);
        // Rotating forward by 90 degrees in the horizontal plane gives the sideways axis.
        Vec3 side = new Vec3(-forward.z, 0.0D, forward.x);
        int slot = findGuardSlot(level, guard, groupId);
        Vec3 offset = switch (slot) {
            case 0 -> side.scale(GUARD_FORMATION_DISTANCE);
            case 1 -> side.scale(-GUARD_FORMATION_DISTANCE);
            case 2 -> side.scale(GUARD_FORMATION_DISTANCE).add(forward.scale(-GUARD_FORMATION_DISTANCE));
            default -> side.scale(-GUARD_FORMATION_DISTANCE).add(forward.scale(-GUARD_FORMATION_DISTANCE));
        };
        return leader.position().add(offset);
    }

    /**
     * Slot 0 stands 1.75 blocks straight behind the leader, and any higher slot stands there
     * shifted 1.1 blocks sideways, so a third prisoner would share the second one's spot.
     */
    private static Vec3 resolvePrisonerTarget(ServerLevel level, Mob prisoner, AbstractKnightEntity leader, String groupId) {
        Vec3 forward = resolveForward(leader);
        Vec3 side = new Vec3(-forward.z, 0.0D, forward.x);
        int slot = findPrisonerSlot(level, prisoner, groupId);
        Vec3 offset = slot == 0
                ? forward.scale(-PRISONER_FORMATION_DISTANCE)
                : forward.scale(-PRISONER_FORMATION_DISTANCE).add(side.scale(1.1D));
        return leader.position().add(offset);
    }

    /**
     * The leader is dropped from the list and the rest are sorted by UUID, so every guard derives
     * the same order. i % 4 wraps a fifth guard back onto slot 0. If the guard is missing from its
     * own search, a slot is derived from its UUID hash; any value other than 0 to 2 falls to the
     * default case in resolveGuardTarget.
     */
    private static int findGuardSlot(ServerLevel level, AbstractKnightEntity guard, String groupId) {
        List<AbstractKnightEntity> guards = new ArrayList<>(findAliveGuards(level, guard, groupId));
        guards.removeIf(candidate -> EvilKnightPrisonersWorldEvent.LEADER_ROLE.equals(candidate.getPersistentData().getString(TAG_GROUP_ROLE)));
        guards.sort(Comparator.comparing(Entity::getUUID));
        for (int i = 0; i < guards.size(); i++) {
            if (guards.get(i).getUUID().equals(guard.getUUID())) {
                return i % 4;
            }
        }

        return Math.abs(guard.getUUID().hashCode()) % 4;
    }

    /**
     * Prisoners are ranked by UUID just like guards but without wrapping; a prisoner missing from
     * the search gets slot 0.
     */
    private static int findPrisonerSlot(ServerLevel level, Mob prisoner, String groupId) {
        AABB searchBox = prisoner.getBoundingBox().inflate(SEARCH_RADIUS, 8.0D, SEARCH_RADIUS);
        List<Mob> prisoners = new ArrayList<>(level.getEntitiesOfClass(Mob.class, searchBox, candidate ->
                candidate.isAlive()
                        && EvilKnightPrisonersWorldEvent.GROUP_TYPE.equals(candidate.getPersistentData().getString(TAG_GROUP_TYPE))
                        && EvilKnightPrisonersWorldEvent.PRISONER_ROLE.equals(candidate.getPersistentData().getString(TAG_GROUP_ROLE))
                        && groupId.equals(candidate.getPersistentData().getString(TAG_GROUP_ID))));
        prisoners.sort(Comparator.comparing(Entity::getUUID));
        for (int i = 0; i < prisoners.size(); i++) {
            if (prisoners.get(i).getUUID().equals(prisoner.getUUID())) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Horizontal speed above 0.2 blocks per tick (0.04 is 0.2 squared) sets the formation's
     * facing, so the formation follows where the leader walks rather than where it turns its head.
     * A slower leader's flattened view vector is used instead. If the view is almost vertical, the
     * fixed +Z direction is used.
     */
    private static Vec3 resolveForward(AbstractKnightEntity leader) {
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
     * The tag and entity state are written on every call, but a network sync is sent only when the
     * stored tag differs from the new value. A prisoner that stays restrained tick after tick
     * therefore sends no packets, and one packet goes out on each change.
     */
    private static void setRestrained(Mob prisoner, boolean restrained) {
        boolean changed = prisoner.getPersistentData().getBoolean(EvilKnightPrisonersWorldEvent.TAG_PRISONER_RESTRAINED) != restrained;
        prisoner.getPersistentData().putBoolean(EvilKnightPrisonersWorldEvent.TAG_PRISONER_RESTRAINED, restrained);
        if (prisoner instanceof MaleVillagerEntity maleVillager) {
            maleVillager.setPrisonerRestrained(restrained);
        } else if (prisoner instanceof FemaleVillagerEntity femaleVillager) {
            femaleVillager.setPrisonerRestrained(restrained);
        }

        if (changed) {
            PrisonerPoseNetworking.syncPrisonerState(prisoner, restrained);
        }
    }

    /**
     * A null or removed mob returns false because there is nothing to clean up. An empty group id,
     * no live prisoner nearby, or no live leader nearby all mean broken. A non-knight is also
     * treated as broken when no leader or guard is within range.
     */
    public static boolean shouldCleanupBrokenEvent(ServerLevel level, Mob mob) {
        if (mob == null || mob.isRemoved()) {
            return false;
        }

        String groupId = mob.getPersistentData().getString(TAG_GROUP_ID);
        if (groupId.isEmpty()) {
            return true;
        }

        List<AbstractKnightEntity> guards = findAliveGuards(level, mob, groupId);
        List<Mob> prisoners = findAlivePrisoners(level, mob, groupId);
        boolean hasLeader = guards.stream().anyMatch(candidate -> EvilKnightPrisonersWorldEvent.LEADER_ROLE.equals(candidate.getPersistentData().getString(TAG_GROUP_ROLE)));
        if (prisoners.isEmpty() || !hasLeader) {
            return true;
        }

        return !(mob instanceof AbstractKnightEntity) && guards.isEmpty();
    }

    /**
     * Same box and tags as the prisoner slot search, with an added isRemoved check.
     */
    private static List<Mob> findAlivePrisoners(ServerLevel level, Mob mob, String groupId) {
        AABB searchBox = mob.getBoundingBox().inflate(SEARCH_RADIUS, 8.0D, SEARCH_RADIUS);
        return level.getEntitiesOfClass(Mob.class, searchBox, candidate ->
                candidate.isAlive()
                        && !candidate.isRemoved()
                        && EvilKnightPrisonersWorldEvent.GROUP_TYPE.equals(candidate.getPersistentData().getString(TAG_GROUP_TYPE))
                        && EvilKnightPrisonersWorldEvent.PRISONER_ROLE.equals(candidate.getPersistentData().getString(TAG_GROUP_ROLE))
                        && groupId.equals(candidate.getPersistentData().getString(TAG_GROUP_ID)));
    }
}
