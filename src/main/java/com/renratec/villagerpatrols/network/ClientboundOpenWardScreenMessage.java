/*
 * Tells the client to open WardBannerScreen for the block at pos, carrying the current muted,
 * crystal and particle flags for the screen to show. handle opens the screen on the client's main
 * thread once the record is decoded.
 */
package com.renratec.villagerpatrols.network;

import com.renratec.villagerpatrols.client.screen.WardBannerScreen;

import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

public record ClientboundOpenWardScreenMessage(BlockPos pos, boolean muted, boolean showCrystal,
                                               boolean showParticles) {
    public static void encode(ClientboundOpenWardScreenMessage message, FriendlyByteBuf buffer) {
        // The position goes first, then muted, showCrystal and showParticles; decode depends on
        // this exact order because the booleans carry no labels.
        buffer.m_130064_(message.pos);
        buffer.writeBoolean(message.muted);
        buffer.writeBoolean(message.showCrystal);
        buffer.writeBoolean(message.showParticles);
    }

    public static ClientboundOpenWardScreenMessage decode(FriendlyByteBuf buffer) {
        return new ClientboundOpenWardScreenMessage(
                buffer.m_130135_(),
                buffer.readBoolean(),
                buffer.readBoolean(),
                buffer.readBoolean()
        );
    }

    public static void handle(ClientboundOpenWardScreenMessage message, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        // Only the client dist runs the lambda, so the screen class stays unloaded on a dedicated
        // server, while the packet is marked handled on either side.
        context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(
                Dist.CLIENT,
                () -> () -> WardBannerScreen.open(message)
        ));
        context.setPacketHandled(true);
    }
}
