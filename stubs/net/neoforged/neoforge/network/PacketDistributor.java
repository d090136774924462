// Stand-in for NeoForge 21.1's net.neoforged.neoforge.network.PacketDistributor, written for this project; not NeoForge's code.
package net.neoforged.neoforge.network;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

public final class PacketDistributor {
    private PacketDistributor() {
    }

    public static void sendToServer(CustomPacketPayload payload, CustomPacketPayload... payloads) {
        NetworkRegistry.sendToServer(payload);
        for (CustomPacketPayload extra : payloads) {
            NetworkRegistry.sendToServer(extra);
        }
    }

    /**
     * Each payload goes out as its own message here, while NeoForge's sendToPlayer bundles the
     * main payload and the extra payloads into one packet.
     */
    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload, CustomPacketPayload... payloads) {
        NetworkRegistry.sendToClient(player, payload);
        for (CustomPacketPayload extra : payloads) {
            NetworkRegistry.sendToClient(player, extra);
        }
    }

    public static void sendToPlayersTrackingEntity(Entity entity, CustomPacketPayload payload, CustomPacketPayload... payloads) {
        for (ServerPlayer player : NetworkRegistry.getTrackingPlayers(entity)) {
            sendToPlayer(player, payload, payloads);
        }
    }

    public static void sendToPlayersTrackingEntityAndSelf(Entity entity, CustomPacketPayload payload, CustomPacketPayload... payloads) {
        if (entity instanceof ServerPlayer self) {
            sendToPlayer(self, payload, payloads);
        }
        sendToPlayersTrackingEntity(entity, payload, payloads);
    }
}
