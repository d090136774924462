/*
 * Server-to-client message that marks an entity as restrained or released. PrisonerPoseNetworking
 * sends it to tracking players, and also to a player who starts tracking a restrained prisoner. On
 * the client it is passed to PrisonerPoseClientState.
 */
package com.renratec.villagerpatrols.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record ClientboundPrisonerRestrainedPayload(int entityId, boolean restrained) implements CustomPacketPayload {
    public static final Type<ClientboundPrisonerRestrainedPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("villagerpatrols", "prisoner_restrained")
    );

    /**
     * Wire layout is the VarInt entity id, then one boolean.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, ClientboundPrisonerRestrainedPayload> STREAM_CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.VAR_INT, ClientboundPrisonerRestrainedPayload::entityId,
                    ByteBufCodecs.BOOL, ClientboundPrisonerRestrainedPayload::restrained,
                    ClientboundPrisonerRestrainedPayload::new
            );

    @Override
    public Type<ClientboundPrisonerRestrainedPayload> type() {
        return TYPE;
    }
}
