/*
 * Drives fisher mobs from the fishing event on each call to tickMob. It ignores mobs that are not
 * on a server level or are not tagged with the fishing group type and fisher role. It re-applies
 * the rod setup and reads the anchor written at spawn. It discards the mob when the anchor tags
 * are missing or no qualifying water is found from the anchor or the mob's block. Otherwise it
 * clears the target, walks back toward the anchor or stops, and turns the head toward the water.
 */
package com.renratec.villagerpatrols.worldevent;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.Vec3;

public final class FishingVillagerWorldEventController {
    private static final String TAG_GROUP_TYPE = "villagerpatrols_group_type";
    private static final String TAG_GROUP_ROLE = "villagerpatrols_group_role";
    /**
     * A squared threshold of 9 is 3 blocks from the anchor's bottom centre. A mob 2.5 blocks off
     * along x and 1.5 along z is at 6.25+2.25=8.5, so it stops instead of walking.
     */
    private static final double RETURN_DISTANCE_SQR = 9.0D;
    private static final double RETURN_SPEED = 0.35D;

    private FishingVillagerWorldEventController() {
    }

    public static void tickMob(Mob mob) {
        if (!(mob.level() instanceof ServerLevel level)) {
            return;
        }
        if (!FishingVillagerWorldEvent.GROUP_TYPE.equals(mob.getPersistentData().getString(TAG_GROUP_TYPE))) {
            return;
        }
        if (!FishingVillagerWorldEvent.GROUP_ROLE.equals(mob.getPersistentData().getString(TAG_GROUP_ROLE))) {
            return;
        }

        ensureFishingRod(mob);

        BlockPos anchor = getAnchor(mob);
        if (anchor == null) {
            mob.discard();
            return;
        }

        // Returning here keeps an anchor in an unloaded area from failing the water scan and
        // getting the mob discarded, because the scan skips unloaded blocks.
        if (!level.isLoaded(anchor)) {
            return;
        }

        BlockPos water = resolveNearbyWater(level, anchor, mob.blockPosition());
        if (water == null) {
            mob.discard();
            return;
        }

        // The target is cleared on every call, so the fisher never keeps pursuing anything.
        if (mob.getTarget() != null) {
            mob.setTarget(null);
        }

        Vec3 anchorCenter = Vec3.atBottomCenterOf(anchor);
        if (mob.distanceToSqr(anchorCenter) > RETURN_DISTANCE_SQR) {
            mob.getNavigation().moveTo(anchor.getX() + 0.5D, anchor.getY(), anchor.getZ() + 0.5D, RETURN_SPEED);
        } else {
            mob.getNavigation().stop();
        }

        Vec3 waterLookPos = Vec3.atCenterOf(water);
        mob.getLookControl().setLookAt(waterLookPos.x, waterLookPos.y, waterLookPos.z, 30.0F, 30.0F);
    }

    private static void ensureFishingRod(Mob mob) {
        // Re-applies the rod and the passive flags on every call, replacing whatever is in the
        // hands.
        FishingVillagerWorldEvent.applyFishingVillagerCompatibility(mob);
        if (mob.getMainHandItem().getItem() != Items.FISHING_ROD) {
            FishingVillagerWorldEvent.applyFishingVillagerCompatibility(mob);
        }
    }

    private static BlockPos getAnchor(Mob mob) {
        if (!mob.getPersistentData().contains(FishingVillagerWorldEvent.TAG_FISHING_ANCHOR_X)
                || !mob.getPersistentData().contains(FishingVillagerWorldEvent.TAG_FISHING_ANCHOR_Y)
                || !mob.getPersistentData().contains(FishingVillagerWorldEvent.TAG_FISHING_ANCHOR_Z)) {
            return null;
        }
        return new BlockPos(
            mob.getPersistentData().getInt(FishingVillagerWorldEvent.TAG_FISHING_ANCHOR_X),
            mob.getPersistentData().getInt(FishingVillagerWorldEvent.TAG_FISHING_ANCHOR_Y),
            mob.getPersistentData().getInt(FishingVillagerWorldEvent.TAG_FISHING_ANCHOR_Z)
        );
    }

    private static BlockPos resolveNearbyWater(ServerLevel level, BlockPos anchor, BlockPos mobPos) {
        // The anchor is tried first, and the mob's own block is scanned only when it differs, so
        // null means neither spot qualified.
        BlockPos water = FishingVillagerWorldEvent.findNearbyWater(level, anchor);
        if (water != null) {
            return water;
        }
        if (!mobPos.equals(anchor)) {
            return FishingVillagerWorldEvent.findNearbyWater(level, mobPos);
        }
        return null;
    }
}
