/*
 * Server-to-client message saying whether a miner entity is in its mining pose.
 * MinerPoseNetworking sends it when the stored flag changes, or to a player who starts tracking an
 * active miner, and its client handler forwards it to MinerPoseClientState.
 */
package com.renratec.villagerpatrols.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record ClientboundMinerMiningPayload(int entityId, boolean mining) implements CustomPacketPayload {
    public static final Type<ClientboundMinerMiningPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("villagerpatrols", "miner_mining")
    );

    /**
     * Wire layout is the VarInt entity id, then one boolean.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, ClientboundMinerMiningPayload> STREAM_CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.VAR_INT, ClientboundMinerMiningPayload::entityId,
                    ByteBufCodecs.BOOL, ClientboundMinerMiningPayload::mining,
                    ClientboundMinerMiningPayload::new
            );

    @Override
    public Type<ClientboundMinerMiningPayload> type() {
        return TYPE;
    }
}
