/*
 * Server-to-client request to open the ward banner screen for the block at pos. It carries the
 * banner's current muted, crystal and particle toggles so the screen can show them. WardNetworking
 * hands it to WardBannerScreen.open through context.enqueueWork.
 */
package com.renratec.villagerpatrols.network;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record ClientboundOpenWardScreenPayload(BlockPos pos, boolean muted, boolean showCrystal, boolean showParticles)
        implements CustomPacketPayload {
    public static final Type<ClientboundOpenWardScreenPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("villagerpatrols", "open_ward_screen")
    );

    /**
     * Encodes pos with BlockPos's own codec, then three booleans in record order. The constructor
     * reference receives them in that same order, so swapping two boolean lines would silently
     * swap their values.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, ClientboundOpenWardScreenPayload> STREAM_CODEC =
            StreamCodec.composite(
                    BlockPos.STREAM_CODEC, ClientboundOpenWardScreenPayload::pos,
                    ByteBufCodecs.BOOL, ClientboundOpenWardScreenPayload::muted,
                    ByteBufCodecs.BOOL, ClientboundOpenWardScreenPayload::showCrystal,
                    ByteBufCodecs.BOOL, ClientboundOpenWardScreenPayload::showParticles,
                    ClientboundOpenWardScreenPayload::new
            );

    @Override
    public Type<ClientboundOpenWardScreenPayload> type() {
        return TYPE;
    }
}
