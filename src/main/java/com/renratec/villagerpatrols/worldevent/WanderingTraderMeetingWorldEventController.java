/*
 * Holds meeting participants in place on each tick and removes them once the meeting has broken
 * apart. tickMob ignores non-server levels and mobs whose group type tag is not this event.
 * Otherwise it discards the mob when shouldCleanupBrokenEvent says so, clears its attack target,
 * and walks it back toward its stored anchor. It then turns the mob's head: the trader looks
 * toward the middle of its villagers, and each villager looks at its trader. All state lives in
 * the mobs' persistent data, written by WanderingTraderMeetingWorldEvent.
 */
package com.renratec.villagerpatrols.worldevent;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.npc.WanderingTrader;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class WanderingTraderMeetingWorldEventController {
    /**
     * These literals match the event class's private tag keys; the two must change together.
     */
    private static final String TAG_GROUP_ID = "villagerpatrols_group_id";
    private static final String TAG_GROUP_TYPE = "villagerpatrols_group_type";
    private static final String TAG_GROUP_ROLE = "villagerpatrols_group_role";
    /**
     * 9 is 3 squared. A mob more than 3 blocks from its anchor centre walks back at speed 0.4;
     * within that range its navigation is stopped on each tick.
     */
    private static final double RETURN_DISTANCE_SQR = 9.0D;
    private static final double RETURN_SPEED = 0.4D;
    /**
     * Search boxes grow by this many blocks horizontally and by 8 vertically.
     */
    private static final double LOOK_RANGE = 12.0D;

    private WanderingTraderMeetingWorldEventController() {
    }

    public static void tickMob(Mob mob) {
        if (!(mob.level() instanceof ServerLevel level)) {
            return;
        }

        if (!WanderingTraderMeetingWorldEvent.GROUP_TYPE.equals(mob.getPersistentData().getString(TAG_GROUP_TYPE))) {
            return;
        }

        // Cleanup runs before any movement, so a broken participant is removed in the same tick.
        if (shouldCleanupBrokenEvent(level, mob)) {
            mob.discard();
            return;
        }

        // Clearing the target on every tick keeps participants from chasing anything.
        if (mob.getTarget() != null) {
            mob.setTarget(null);
        }

        BlockPos anchor = getAnchor(mob);
        if (anchor == null) {
            return;
        }

        // Example: an anchor at (10,64,10) has its centre at (10.5,64,10.5). A mob at x=14.5 is at
        // distance 16 squared, over 9, so it walks back; at x=12.5 it is 4, so it stops.
        if (mob.distanceToSqr(Vec3.atBottomCenterOf(anchor)) > RETURN_DISTANCE_SQR) {
            mob.getNavigation().moveTo(anchor.getX() + 0.5D, anchor.getY(), anchor.getZ() + 0.5D, RETURN_SPEED);
        } else {
            mob.getNavigation().stop();
        }

        if (mob instanceof WanderingTrader trader) {
            lookTrader(trader);
        } else {
            lookVillager(level, mob);
        }
    }

    private static void lookVillager(ServerLevel level, Mob mob) {
        if (!mob.getPersistentData().hasUUID(WanderingTraderMeetingWorldEvent.TAG_MEETING_TRADER_UUID)) {
            return;
        }

        // A trader that this level cannot find, or that is dead, leaves the villager's look
        // unchanged.
        Entity trader = level.getEntity(mob.getPersistentData().getUUID(WanderingTraderMeetingWorldEvent.TAG_MEETING_TRADER_UUID));
        if (trader instanceof WanderingTrader wanderingTrader && wanderingTrader.isAlive()) {
            mob.getLookControl().setLookAt(wanderingTrader, 30.0F, 30.0F);
        }
    }

    private static void lookTrader(WanderingTrader trader) {
        String groupId = trader.getPersistentData().getString(TAG_GROUP_ID);
        AABB searchBox = trader.getBoundingBox().inflate(LOOK_RANGE, 8.0D, LOOK_RANGE);
        // Uses the same filter as the trader branch of shouldCleanupBrokenEvent: alive, not the
        // trader, this event's group type, the villager role and the same group id.
        List<Mob> villagers = trader.level().getEntitiesOfClass(Mob.class, searchBox, candidate ->
                candidate.isAlive()
                        && candidate != trader
                        && WanderingTraderMeetingWorldEvent.GROUP_TYPE.equals(candidate.getPersistentData().getString(TAG_GROUP_TYPE))
                        && WanderingTraderMeetingWorldEvent.VILLAGER_ROLE.equals(candidate.getPersistentData().getString(TAG_GROUP_ROLE))
                        && groupId.equals(candidate.getPersistentData().getString(TAG_GROUP_ID)));

        if (villagers.isEmpty()) {
            return;
        }

        // Look at the average eye position of the group's villagers.
        Vec3 center = Vec3.ZERO;
        for (Mob villager : villagers) {
            center = center.add(villager.getX(), villager.getEyeY(), villager.getZ());
        }
        // Example: eye points (0,65.6,0) and (2,65.6,4) sum to (2,131.2,4); scaled by 1/2 this
        // gives (1,65.6,2).
        center = center.scale(1.0D / villagers.size());
        trader.getLookControl().setLookAt(center.x, center.y, center.z);
    }

    private static BlockPos getAnchor(Mob mob) {
        // All three coordinates are required; a partial anchor gives null, which counts as a
        // broken event.
        if (!mob.getPersistentData().contains(WanderingTraderMeetingWorldEvent.TAG_MEETING_ANCHOR_X)
                || !mob.getPersistentData().contains(WanderingTraderMeetingWorldEvent.TAG_MEETING_ANCHOR_Y)
                || !mob.getPersistentData().contains(WanderingTraderMeetingWorldEvent.TAG_MEETING_ANCHOR_Z)) {
            return null;
        }

        return new BlockPos(
                mob.getPersistentData().getInt(WanderingTraderMeetingWorldEvent.TAG_MEETING_ANCHOR_X),
                mob.getPersistentData().getInt(WanderingTraderMeetingWorldEvent.TAG_MEETING_ANCHOR_Y),
                mob.getPersistentData().getInt(WanderingTraderMeetingWorldEvent.TAG_MEETING_ANCHOR_Z)
        );
    }

    /**
     * Returns true when the meeting can no longer continue: the anchor is missing or unloaded,
     * a trader has no villagers nearby, or a villager's trader is gone.
     */
    public static boolean shouldCleanupBrokenEvent(ServerLevel level, Mob mob) {
        // Returns false for a null or already removed mob, so tickMob never discards it a second
        // time.
        if (mob == null || mob.isRemoved()) {
            return false;
        }

        BlockPos anchor = getAnchor(mob);
        // An anchor position that is not loaded also ends the meeting for this mob.
        if (anchor == null || !level.isLoaded(anchor)) {
            return true;
        }

        String groupId = mob.getPersistentData().getString(TAG_GROUP_ID);
        if (groupId.isEmpty()) {
            return true;
        }

        // A trader counts as broken once no matching villager is within 12 blocks horizontally and
        // 8 vertically. Villagers that wander beyond that range end the event for the trader.
        AABB searchBox = mob.getBoundingBox().inflate(LOOK_RANGE, 8.0D, LOOK_RANGE);
        if (mob instanceof WanderingTrader) {
            return level.getEntitiesOfClass(Mob.class, searchBox, candidate ->
                    candidate.isAlive()
                            && candidate != mob
                            && WanderingTraderMeetingWorldEvent.GROUP_TYPE.equals(candidate.getPersistentData().getString(TAG_GROUP_TYPE))
                            && WanderingTraderMeetingWorldEvent.VILLAGER_ROLE.equals(candidate.getPersistentData().getString(TAG_GROUP_ROLE))
                            && groupId.equals(candidate.getPersistentData().getString(TAG_GROUP_ID))).isEmpty();
        }

        if (!mob.getPersistentData().hasUUID(WanderingTraderMeetingWorldEvent.TAG_MEETING_TRADER_UUID)) {
            return true;
        }

        Entity trader = level.getEntity(mob.getPersistentData().getUUID(WanderingTraderMeetingWorldEvent.TAG_MEETING_TRADER_UUID));
        // After the trader is discarded, each villager's next check finds it absent or removed, so
        // the villagers discard themselves too.
        return !(trader instanceof WanderingTrader wanderingTrader) || !wanderingTrader.isAlive() || wanderingTrader.isRemoved();
    }
}
