/*
 * Ties each ward banner's lifetime to WardBannerManager and shows its settings. On the server,
 * onPlace registers the position when the block appears where it was not before, and onRemove
 * unregisters it when something else replaces it. The block keeps no state of its own. Using the
 * banner with an empty hand makes the server read the three flags from the WardBannerBlockEntity
 * and send them to that player. On the client, animateTick reads the same flags each call to
 * choose particles and chimes.
 */
package com.renratec.villagerpatrols.block;

import com.renratec.villagerpatrols.block.entity.WardBannerBlockEntity;
import com.renratec.villagerpatrols.network.ClientboundOpenWardScreenPayload;
import com.renratec.villagerpatrols.ward.WardBannerManager;
import com.renratec.villagerpatrols.ward.WardBannerType;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * The ward banner. While it stands it is registered with WardBannerManager, which keeps mod spawns
 * and events away from it; using it with an empty hand opens its settings screen.
 */
public class WardBannerBlock extends Block implements EntityBlock {
    public WardBannerBlock(Properties properties) {
        super(properties);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new WardBannerBlockEntity(pos, state);
    }

    @Override
    protected void onPlace(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean movedByPiston) {
        super.onPlace(state, level, pos, oldState, movedByPiston);
        // Runs for every way the block is set, not only placement by a player.
        if (level instanceof ServerLevel serverLevel && !oldState.is(this)) {
            WardBannerManager.register(serverLevel, pos, WardBannerType.WARD_BANNER);
        }
    }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        // This mirrors onPlace: unregistering happens only when the new state is a different
        // block, so a state change in place keeps the banner registered.
        if (level instanceof ServerLevel serverLevel && !newState.is(this)) {
            WardBannerManager.unregister(serverLevel, pos);
        }
        super.onRemove(state, level, pos, newState, movedByPiston);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hitResult) {
        // The payload is sent only from the server, and only when the block entity at pos is a
        // ward banner. It carries the current muted, crystal and particle flags so the screen
        // opens showing them.
        if (player instanceof ServerPlayer serverPlayer && level.getBlockEntity(pos) instanceof WardBannerBlockEntity banner) {
            PacketDistributor.sendToPlayer(serverPlayer,
                    new ClientboundOpenWardScreenPayload(pos, banner.isMuted(), banner.isShowCrystal(), banner.isShowParticles()));
        }
        // This gives SUCCESS on the client and CONSUME on the server, so the use is handled on
        // both sides even though only the server sends anything.
        return InteractionResult.sidedSuccess(level.isClientSide);
    }

    /**
     * Client-side ambience, following the banner's settings: sparkles unless particles are off,
     * and now and then a chime unless it is muted.
     */
    @Override
    public void animateTick(BlockState state, Level level, BlockPos pos, RandomSource random) {
        // The client may not have the block entity yet, for example just after the chunk arrives;
        // such calls simply draw nothing.
        if (!(level.getBlockEntity(pos) instanceof WardBannerBlockEntity banner)) {
            return;
        }
        if (banner.isShowParticles()) {
            // Each call spawns one enchant particle at a random point in the block-sized cube
            // directly above the banner, from y+1 to y+2, with a y speed of -0.5.
            level.addParticle(ParticleTypes.ENCHANT, pos.getX() + random.nextDouble(), pos.getY() + 1.0D + random.nextDouble(),
                    pos.getZ() + random.nextDouble(), 0.0D, -0.5D, 0.0D);
        }
        // nextInt(80) == 0 gives a 1 in 80 chance per call. The pitch is 0.9 plus up to 0.2, so it
        // falls between 0.9 and 1.1.
        if (!banner.isMuted() && random.nextInt(80) == 0) {
            level.playLocalSound(pos, SoundEvents.AMETHYST_BLOCK_CHIME, SoundSource.BLOCKS, 0.6F, 0.9F + random.nextFloat() * 0.2F, false);
        }
    }
}
