/*
 * Handles ward banner screen traffic in both directions. The client handler defers opening the
 * screen to the main thread. The server handler is also deferred and checks, in order, that the
 * sender is a server player, the position is loaded, the sender is within eight blocks of the
 * block's centre, and the block entity is a ward banner. It then applies one toggle or runs mob
 * removal under a cooldown stored on the block entity. Every action that passes those checks and
 * the cooldown plays an enchanting sound at the banner.
 */
package com.renratec.villagerpatrols.network;

import com.renratec.villagerpatrols.Config;
import com.renratec.villagerpatrols.block.entity.WardBannerBlockEntity;
import com.renratec.villagerpatrols.client.screen.WardBannerScreen;
import com.renratec.villagerpatrols.ward.WardMobRemovalService;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public final class WardNetworking {
    /**
     * Kept squared so it can be compared with distanceToSqr without a square root; 8 × 8 = 64.
     */
    private static final double MAX_INTERACTION_DISTANCE_SQR = 8.0 * 8.0;

    private WardNetworking() {
    }

    public static void handleClientboundOpenWardScreen(ClientboundOpenWardScreenPayload payload, IPayloadContext context) {
        // enqueueWork runs the screen opening on the client's main thread instead of the network
        // thread.
        context.enqueueWork(() -> WardBannerScreen.open(payload));
    }

    public static void handleServerboundSettingsAction(ServerboundWardSettingsActionPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            // Only a server player can act; any other context player ends the request without a
            // reply.
            if (!(context.player() instanceof ServerPlayer player)) {
                return;
            }

            Level level = player.level();
            if (!level.isLoaded(payload.pos())) {
                return;
            }
            // Distance is measured to the block's centre. For example, a player 9 blocks away
            // along one axis is at 81 > 64 and is refused. Only a refused REMOVE_MOBS tells the
            // player why; refused toggles fail silently.
            if (player.distanceToSqr(payload.pos().getX() + 0.5, payload.pos().getY() + 0.5, payload.pos().getZ() + 0.5) > MAX_INTERACTION_DISTANCE_SQR) {
                if (payload.action() == ServerboundWardSettingsActionPayload.Action.REMOVE_MOBS) {
                    player.sendSystemMessage(Component.translatable("message.villagerpatrols.ward.remove_mobs.too_far"));
                }
                return;
            }

            BlockEntity blockEntity = level.getBlockEntity(payload.pos());
            if (!(blockEntity instanceof WardBannerBlockEntity wardBlockEntity)) {
                return;
            }

            switch (payload.action()) {
                case SET_MUTED -> wardBlockEntity.setMuted(payload.value());
                case SET_SHOW_CRYSTAL -> wardBlockEntity.setShowCrystal(payload.value());
                case SET_SHOW_PARTICLES -> wardBlockEntity.setShowParticles(payload.value());
                case REMOVE_MOBS -> {
                    long gameTime = level.getGameTime();
                    // The cooldown holds until game time reaches the stored tick. Remaining ticks
                    // are rounded up to whole seconds: 21 ticks gives (21 + 19) / 20 = 2, and the
                    // max keeps the shown value at least 1.
                    if (gameTime < wardBlockEntity.getNextRemoveMobsTick()) {
                        long remainingTicks = wardBlockEntity.getNextRemoveMobsTick() - gameTime;
                        player.sendSystemMessage(Component.translatable("message.villagerpatrols.ward.remove_mobs.cooldown", Math.max(1L, (remainingTicks + 19L) / 20L)));
                        return;
                    }

                    int removed = WardMobRemovalService.removeMobs(player.serverLevel(), payload.pos(), Config.wardBannerRadius());
                    // The next allowed tick is set 1200 ticks ahead (60 seconds at 20 ticks per
                    // second), whether or not any mobs were removed.
                    wardBlockEntity.setNextRemoveMobsTick(gameTime + 1200L);
                    if (removed > 0) {
                        player.sendSystemMessage(Component.translatable("message.villagerpatrols.ward.remove_mobs.removed", removed));
                    } else {
                        player.sendSystemMessage(Component.translatable("message.villagerpatrols.ward.remove_mobs.none"));
                    }
                }
            }

            // With a null player the sound reaches everyone nearby, including the sender. The
            // pitch is randomised between 0.95 and 1.05.
            level.playSound(null, payload.pos(), SoundEvents.ENCHANTMENT_TABLE_USE, SoundSource.BLOCKS, 1.0F, 0.95F + level.random.nextFloat() * 0.1F);
        });
    }
}
