/*
 * Server-to-client message carrying whether a wizard entity is casting. WizardCastingNetworking
 * sends it when the stored flag flips, or to a newly tracking player while casting is on. Clients
 * route it to WizardCastingClientState.
 */
package com.renratec.villagerpatrols.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record ClientboundWizardCastingPayload(int entityId, boolean casting) implements CustomPacketPayload {
    public static final Type<ClientboundWizardCastingPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("villagerpatrols", "wizard_casting")
    );

    /**
     * Wire layout is the VarInt entity id, then one boolean.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, ClientboundWizardCastingPayload> STREAM_CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.VAR_INT, ClientboundWizardCastingPayload::entityId,
                    ByteBufCodecs.BOOL, ClientboundWizardCastingPayload::casting,
                    ClientboundWizardCastingPayload::new
            );

    @Override
    public Type<ClientboundWizardCastingPayload> type() {
        return TYPE;
    }
}
