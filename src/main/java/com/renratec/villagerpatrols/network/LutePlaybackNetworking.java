/*
 * Client-side receiver for lute playback messages. Each payload goes straight to
 * LuteClientSoundManager and the context is not used.
 */
package com.renratec.villagerpatrols.network;

import com.renratec.villagerpatrols.client.sound.LuteClientSoundManager;

import net.neoforged.neoforge.network.handling.IPayloadContext;

public final class LutePlaybackNetworking {
    private LutePlaybackNetworking() {
    }

    public static void handleClientboundLutePlayback(ClientboundLutePlaybackPayload payload, IPayloadContext context) {
        LuteClientSoundManager.handlePayload(payload);
    }
}
