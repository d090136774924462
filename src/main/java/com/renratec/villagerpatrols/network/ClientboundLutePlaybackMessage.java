/*
 * Carries a lute playback update for one entity from server to client: the entity id, whether
 * playback is active, a track index and a session id. encode and decode must keep the same field
 * order, and handle passes the decoded record to LuteClientSoundManager on the client's main
 * thread.
 */
package com.renratec.villagerpatrols.network;

import com.renratec.villagerpatrols.client.sound.LuteClientSoundManager;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

public record ClientboundLutePlaybackMessage(int entityId, boolean active, int trackIndex, int sessionId) {
    public static void encode(ClientboundLutePlaybackMessage message, FriendlyByteBuf buffer) {
        // Fields are written with m_130130_ and read back with m_130242_ in this order; reordering
        // only one side shifts every later field.
        buffer.m_130130_(message.entityId);
        buffer.writeBoolean(message.active);
        buffer.m_130130_(message.trackIndex);
        buffer.m_130130_(message.sessionId);
    }

    public static ClientboundLutePlaybackMessage decode(FriendlyByteBuf buffer) {
        return new ClientboundLutePlaybackMessage(
                buffer.m_130242_(),
                buffer.readBoolean(),
                buffer.m_130242_(),
                buffer.m_130242_()
        );
    }

    public static void handle(ClientboundLutePlaybackMessage message, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        // enqueueWork moves the call onto the main thread, and unsafeRunWhenOn runs it only on the
        // client dist, so a dedicated server never loads the client sound class.
        context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(
                Dist.CLIENT,
                () -> () -> LuteClientSoundManager.handleMessage(message)
        ));
        context.setPacketHandled(true);
    }
}
