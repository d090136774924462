/*
 * Sends a restrained flag for one entity id to the client, where
 * PrisonerPoseClientState.handleMessage receives it on the main thread.
 */
package com.renratec.villagerpatrols.network;

import com.renratec.villagerpatrols.client.PrisonerPoseClientState;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

public record ClientboundPrisonerRestrainedMessage(int entityId, boolean restrained) {
    public static void encode(ClientboundPrisonerRestrainedMessage message, FriendlyByteBuf buffer) {
        // The id is written with m_130130_ and read with m_130242_, followed by the flag; encode
        // and decode must keep this order.
        buffer.m_130130_(message.entityId);
        buffer.writeBoolean(message.restrained);
    }

    public static ClientboundPrisonerRestrainedMessage decode(FriendlyByteBuf buffer) {
        return new ClientboundPrisonerRestrainedMessage(buffer.m_130242_(), buffer.readBoolean());
    }

    public static void handle(ClientboundPrisonerRestrainedMessage message, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        // The work is queued instead of run on the network thread, and it runs only on the client
        // dist.
        context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(
                Dist.CLIENT,
                () -> () -> PrisonerPoseClientState.handleMessage(message)
        ));
        context.setPacketHandled(true);
    }
}
