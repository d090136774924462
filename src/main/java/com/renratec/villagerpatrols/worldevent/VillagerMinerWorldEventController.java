/*
 * Runs the per-tick behaviour of miner villagers, driven entirely by the persistent-data tags that
 * VillagerMinerWorldEvent writes. tickMob filters by group type and role and re-applies the miner
 * equipment. It then goes through these cases in order: no loaded anchor, broken-block quota
 * reached, no target in reach, too far from the anchor, too far from the target, and otherwise
 * swinging. Each swing raises a block-crack overlay keyed by the mob's id. The eighth swing breaks
 * the block, after which a new target is chosen. MinerPoseNetworking is told whether the mining
 * pose is active on each path.
 */
package com.renratec.villagerpatrols.worldevent;

import com.renratec.villagerpatrols.network.MinerPoseNetworking;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

public final class VillagerMinerWorldEventController {
    private static final String TAG_GROUP_TYPE = "villagerpatrols_group_type";
    private static final String TAG_GROUP_ROLE = "villagerpatrols_group_role";
    private static final int TARGET_RADIUS = 4;
    /**
     * After 9 successful breaks, the miner only stays near its anchor for good.
     */
    private static final int MAX_BROKEN_BLOCKS = 9;
    private static final int SWINGS_TO_BREAK = 8;
    private static final long MIN_SWING_INTERVAL = 30L;
    private static final long MAX_SWING_INTERVAL = 40L;
    /**
     * These are squared distances: 9.0 is 3 blocks and 6.25 is 2.5 blocks.
     */
    private static final double RETURN_DISTANCE_SQR = 9.0D;
    private static final double BREAK_DISTANCE_SQR = 6.25D;
    private static final double MOVE_SPEED = 0.35D;

    private VillagerMinerWorldEventController() {
    }

    public static void tickMob(Mob mob) {
        if (!(mob.level() instanceof ServerLevel level)) {
            return;
        }
        // Mobs without both the miner group type and the miner role tag are left untouched.
        if (!VillagerMinerWorldEvent.GROUP_TYPE.equals(mob.getPersistentData().getString(TAG_GROUP_TYPE))
                || !VillagerMinerWorldEvent.GROUP_ROLE.equals(mob.getPersistentData().getString(TAG_GROUP_ROLE))) {
            return;
        }

        VillagerMinerWorldEvent.applyMinerCompatibility(mob);
        BlockPos anchor = getAnchor(mob);
        // A missing or unloaded anchor clears any crack overlay and swing count, and the mob does
        // nothing else.
        if (anchor == null || !level.isLoaded(anchor)) {
            clearMiningProgress(level, mob);
            MinerPoseNetworking.setMiningActive(mob, false);
            return;
        }

        if (mob.getPersistentData().getInt(VillagerMinerWorldEvent.TAG_MINER_BLOCKS_BROKEN) >= MAX_BROKEN_BLOCKS) {
            clearMiningProgress(level, mob);
            MinerPoseNetworking.setMiningActive(mob, false);
            mob.getNavigation().stop();
            keepNearAnchor(mob, anchor);
            return;
        }

        BlockPos target = resolveTarget(level, mob, anchor);
        if (target == null) {
            clearMiningProgress(level, mob);
            MinerPoseNetworking.setMiningActive(mob, false);
            keepNearAnchor(mob, anchor);
            return;
        }

        // Any attack target is dropped each tick so the miner keeps working instead of fighting.
        if (mob.getTarget() != null) {
            mob.setTarget(null);
        }

        Vec3 lookPos = Vec3.atCenterOf(target);
        mob.getLookControl().setLookAt(lookPos.x, lookPos.y, lookPos.z, 30.0F, 30.0F);
        // Distance to the anchor is checked before distance to the target. Leaving the 3-block
        // leash resets the swing count and sends the miner back.
        if (mob.distanceToSqr(Vec3.atBottomCenterOf(anchor)) > RETURN_DISTANCE_SQR) {
            clearMiningProgress(level, mob, target);
            MinerPoseNetworking.setMiningActive(mob, false);
            mob.getNavigation().moveTo(anchor.getX() + 0.5D, anchor.getY(), anchor.getZ() + 0.5D, MOVE_SPEED);
            return;
        }
        // Beyond 2.5 blocks from the target's centre, progress is reset and the miner paths toward
        // the bottom centre of the target block.
        if (mob.distanceToSqr(lookPos) > BREAK_DISTANCE_SQR) {
            clearMiningProgress(level, mob, target);
            MinerPoseNetworking.setMiningActive(mob, false);
            Vec3 standPos = Vec3.atBottomCenterOf(target);
            mob.getNavigation().moveTo(standPos.x, standPos.y, standPos.z, MOVE_SPEED);
            return;
        }

        mob.getNavigation().stop();
        MinerPoseNetworking.setMiningActive(mob, true);
        trySwing(level, mob, target);
    }

    private static void trySwing(ServerLevel level, Mob mob, BlockPos target) {
        BlockState state = level.getBlockState(target);
        if (!VillagerMinerWorldEvent.isValidMiningTarget(state)) {
            clearMiningProgress(level, mob, target);
            MinerPoseNetworking.setMiningActive(mob, false);
            clearTarget(mob);
            return;
        }

        long gameTime = level.getGameTime();
        long nextSwingAt = mob.getPersistentData().getLong(VillagerMinerWorldEvent.TAG_MINER_NEXT_SWING_AT);
        // Ticks before the scheduled time do nothing, so the mining pose stays on between swings.
        if (gameTime < nextSwingAt) {
            return;
        }

        // Restores the pickaxe if something replaced the main-hand item.
        if (mob.getMainHandItem().getItem() != Items.IRON_PICKAXE) {
            VillagerMinerWorldEvent.applyMinerCompatibility(mob);
        }

        mob.swing(InteractionHand.MAIN_HAND);
        level.playSound(null, target, state.getSoundType(level, target, mob).getHitSound(), SoundSource.BLOCKS, 0.25F, state.getSoundType(level, target, mob).getPitch() * 0.5F);
        int swings = mob.getPersistentData().getInt(VillagerMinerWorldEvent.TAG_MINER_SWINGS_ON_TARGET) + 1;
        mob.getPersistentData().putInt(VillagerMinerWorldEvent.TAG_MINER_SWINGS_ON_TARGET, swings);
        // The next swing is set 30 to 40 ticks ahead, because nextInt(11) adds 0 to 10.
        mob.getPersistentData().putLong(VillagerMinerWorldEvent.TAG_MINER_NEXT_SWING_AT, gameTime + MIN_SWING_INTERVAL + mob.getRandom().nextInt(11));
        // The crack stage is swings × 10 / 8, capped at 9. For example, swing 1 gives stage 1,
        // swing 4 gives stage 5, swing 7 gives stage 8, and swing 8 gives 10, which is capped to
        // 9.
        level.destroyBlockProgress(mob.getId(), target, Math.min(9, swings * 10 / SWINGS_TO_BREAK));

        // On the eighth swing, the block is destroyed with drops credited to the mob. The broken
        // count rises only if the destroy succeeds, and the target is cleared either way so the
        // next tick resolves a new one.
        if (swings >= SWINGS_TO_BREAK && isValidTarget(level, target)) {
            clearMiningProgress(level, mob, target);
            MinerPoseNetworking.setMiningActive(mob, false);
            if (level.destroyBlock(target, true, mob)) {
                mob.getPersistentData().putInt(
                        VillagerMinerWorldEvent.TAG_MINER_BLOCKS_BROKEN,
                        mob.getPersistentData().getInt(VillagerMinerWorldEvent.TAG_MINER_BLOCKS_BROKEN) + 1
                );
            }
            clearTarget(mob);
        }
    }

    private static BlockPos resolveTarget(ServerLevel level, Mob mob, BlockPos anchor) {
        BlockPos savedTarget = getTarget(mob);
        // A saved target is kept while it is loaded, still minable, and within 5 blocks of the
        // anchor, since 25 is 5 squared.
        if (savedTarget != null && isValidTarget(level, savedTarget) && savedTarget.distSqr(anchor) <= 25.0D) {
            return savedTarget;
        }

        BlockPos replacement = VillagerMinerWorldEvent.findNearbyMiningTarget(level, anchor);
        // The search box reaches a squared distance of 81, so hits farther than 5 blocks from the
        // anchor are rejected here.
        if (replacement == null || replacement.distSqr(anchor) > 25.0D) {
            clearMiningProgress(level, mob);
            clearTarget(mob);
            return null;
        }

        // When switching blocks, the overlay on the old target is removed, and the new target's
        // swing count is reset below.
        if (savedTarget != null && !savedTarget.equals(replacement)) {
            clearMiningProgress(level, mob, savedTarget);
        }
        mob.getPersistentData().putInt(VillagerMinerWorldEvent.TAG_MINER_TARGET_X, replacement.getX());
        mob.getPersistentData().putInt(VillagerMinerWorldEvent.TAG_MINER_TARGET_Y, replacement.getY());
        mob.getPersistentData().putInt(VillagerMinerWorldEvent.TAG_MINER_TARGET_Z, replacement.getZ());
        mob.getPersistentData().putInt(VillagerMinerWorldEvent.TAG_MINER_SWINGS_ON_TARGET, 0);
        return replacement;
    }

    private static boolean isValidTarget(ServerLevel level, BlockPos target) {
        return level.isLoaded(target) && VillagerMinerWorldEvent.isValidMiningTarget(level.getBlockState(target));
    }

    private static void keepNearAnchor(Mob mob, BlockPos anchor) {
        Vec3 anchorCenter = Vec3.atBottomCenterOf(anchor);
        if (mob.distanceToSqr(anchorCenter) > RETURN_DISTANCE_SQR) {
            mob.getNavigation().moveTo(anchorCenter.x, anchorCenter.y, anchorCenter.z, MOVE_SPEED);
        } else {
            mob.getNavigation().stop();
        }
    }

    private static BlockPos getAnchor(Mob mob) {
        if (!mob.getPersistentData().contains(VillagerMinerWorldEvent.TAG_MINER_ANCHOR_X)
                || !mob.getPersistentData().contains(VillagerMinerWorldEvent.TAG_MINER_ANCHOR_Y)
                || !mob.getPersistentData().contains(VillagerMinerWorldEvent.TAG_MINER_ANCHOR_Z)) {
            return null;
        }
        return new BlockPos(
                mob.getPersistentData().getInt(VillagerMinerWorldEvent.TAG_MINER_ANCHOR_X),
                mob.getPersistentData().getInt(VillagerMinerWorldEvent.TAG_MINER_ANCHOR_Y),
                mob.getPersistentData().getInt(VillagerMinerWorldEvent.TAG_MINER_ANCHOR_Z)
        );
    }

    private static BlockPos getTarget(Mob mob) {
        if (!mob.getPersistentData().contains(VillagerMinerWorldEvent.TAG_MINER_TARGET_X)
                || !mob.getPersistentData().contains(VillagerMinerWorldEvent.TAG_MINER_TARGET_Y)
                || !mob.getPersistentData().contains(VillagerMinerWorldEvent.TAG_MINER_TARGET_Z)) {
            return null;
        }
        return new BlockPos(
                mob.getPersistentData().getInt(VillagerMinerWorldEvent.TAG_MINER_TARGET_X),
                mob.getPersistentData().getInt(VillagerMinerWorldEvent.TAG_MINER_TARGET_Y),
                mob.getPersistentData().getInt(VillagerMinerWorldEvent.TAG_MINER_TARGET_Z)
        );
    }

    /**
     * Without a stored target there is no overlay position to clear, so only the swing counter is
     * reset.
     */
    private static void clearMiningProgress(ServerLevel level, Mob mob) {
        BlockPos target = getTarget(mob);
        if (target != null) {
            clearMiningProgress(level, mob, target);
        } else {
            mob.getPersistentData().putInt(VillagerMinerWorldEvent.TAG_MINER_SWINGS_ON_TARGET, 0);
        }
    }

    private static void clearMiningProgress(ServerLevel level, Mob mob, BlockPos target) {
        // Stage -1 removes this mob's crack overlay on the block.
        level.destroyBlockProgress(mob.getId(), target, -1);
        mob.getPersistentData().putInt(VillagerMinerWorldEvent.TAG_MINER_SWINGS_ON_TARGET, 0);
    }

    private static void clearTarget(Mob mob) {
        mob.getPersistentData().remove(VillagerMinerWorldEvent.TAG_MINER_TARGET_X);
        mob.getPersistentData().remove(VillagerMinerWorldEvent.TAG_MINER_TARGET_Y);
        mob.getPersistentData().remove(VillagerMinerWorldEvent.TAG_MINER_TARGET_Z);
    }
}
