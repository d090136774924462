/*
 * Server-to-client message describing lute playback for one entity: the entity id, whether
 * playback is on, a track index and a session number. The codec writes the four fields in
 * declaration order and reads them back in that same order, so a field change has to be made on
 * both sides of the codec together.
 */
package com.renratec.villagerpatrols.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * The three integers are sent as VarInts, so small non-negative values take only one or two bytes.
 */
public record ClientboundLutePlaybackPayload(int entityId, boolean active, int trackIndex,
                                             int sessionId) implements CustomPacketPayload {
    /**
     * Channel id that payload registration and dispatch key on; it must be identical on server and
     * client.
     */
    public static final Type<ClientboundLutePlaybackPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("villagerpatrols", "lute_playback")
    );

    public static final StreamCodec<RegistryFriendlyByteBuf, ClientboundLutePlaybackPayload> STREAM_CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.VAR_INT, ClientboundLutePlaybackPayload::entityId,
                    ByteBufCodecs.BOOL, ClientboundLutePlaybackPayload::active,
                    ByteBufCodecs.VAR_INT, ClientboundLutePlaybackPayload::trackIndex,
                    ByteBufCodecs.VAR_INT, ClientboundLutePlaybackPayload::sessionId,
                    ClientboundLutePlaybackPayload::new
            );

    @Override
    public Type<ClientboundLutePlaybackPayload> type() {
        return TYPE;
    }
}
