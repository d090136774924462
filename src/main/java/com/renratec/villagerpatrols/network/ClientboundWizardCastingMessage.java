/*
 * Sends a casting flag for one entity id to the client, where
 * WizardCastingClientState.handleMessage receives it on the main thread.
 */
package com.renratec.villagerpatrols.network;

import com.renratec.villagerpatrols.client.WizardCastingClientState;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

public record ClientboundWizardCastingMessage(int entityId, boolean casting) {
    public static void encode(ClientboundWizardCastingMessage message, FriendlyByteBuf buffer) {
        // Wire layout is the id via m_130130_, then the boolean; decode reads them back in the
        // same order.
        buffer.m_130130_(message.entityId);
        buffer.writeBoolean(message.casting);
    }

    public static ClientboundWizardCastingMessage decode(FriendlyByteBuf buffer) {
        return new ClientboundWizardCastingMessage(buffer.m_130242_(), buffer.readBoolean());
    }

    public static void handle(ClientboundWizardCastingMessage message, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        // The client state class is only touched on the client dist, so a dedicated server never
        // loads it.
        context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(
                Dist.CLIENT,
                () -> () -> WizardCastingClientState.handleMessage(message)
        ));
        context.setPacketHandled(true);
    }
}
