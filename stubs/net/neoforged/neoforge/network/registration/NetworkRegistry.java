// Stand-in for NeoForge 21.1's net.neoforged.neoforge.network.registration.NetworkRegistry (plus the host's connection and entity tracking), written for this project; not NeoForge's code.
package net.neoforged.neoforge.network.registration;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.function.Supplier;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.ByteBufUtil;
import io.netty.buffer.Unpooled;
import net.minecraft.core.RegistryAccess;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.handling.IPayloadHandler;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

// One in-process "connection": the ServerPlayer the client plays as. Sending encodes the payload
// with its STREAM_CODEC into real bytes, logs them, decodes them and runs the other side's handler.
public final class NetworkRegistry {
    private static final Logger LOGGER = LoggerFactory.getLogger("network");
    private static final int VIEW_DISTANCE_CHUNKS = 10;
    private static final Map<ResourceLocation, Registration<?>> PAYLOADS = new LinkedHashMap<>();
    private static final Map<ServerPlayer, Set<Entity>> TRACKED = new IdentityHashMap<>();
    private static ServerPlayer connectedPlayer;
    private static Supplier<? extends Player> clientPlayer = () -> null;

    private NetworkRegistry() {
    }

    private record Registration<T extends CustomPacketPayload>(CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler,
            boolean toClient, boolean toServer, String version, boolean optional) {
    }

    private record Context(Player player) implements IPayloadContext {
        @Override
        public CompletableFuture<Void> enqueueWork(Runnable task) {
            // The host runs on one thread, so queued work runs at once.
            try {
                task.run();
                return CompletableFuture.completedFuture(null);
            } catch (RuntimeException e) {
                LOGGER.error("Enqueued payload work failed", e);
                return CompletableFuture.failedFuture(e);
            }
        }
    }

    static synchronized <T extends CustomPacketPayload> void register(CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler,
            boolean toClient, boolean toServer, String version, boolean optional) {
        if (PAYLOADS.containsKey(type.id())) {
            throw new IllegalStateException("Payload " + type.id() + " is already registered");
        }
        PAYLOADS.put(type.id(), new Registration<>(type, codec, handler, toClient, toServer, version, optional));
        LOGGER.info("Registered payload {} ({}{}, version {})", type.id(), toClient ? "to client" : "", toServer ? (toClient ? " and to server" : "to server") : "", version);
    }

    public static Set<ResourceLocation> getRegisteredPayloads() {
        return Collections.unmodifiableSet(PAYLOADS.keySet());
    }

    // Launcher hook: the integrated client plays as this server player; clientPlayer gives the
    // client's own player for client-side handlers. A dedicated server never connects a client.
    public static void connectClient(ServerPlayer player, Supplier<? extends Player> clientSidePlayer) {
        connectedPlayer = player;
        clientPlayer = clientSidePlayer;
    }

    public static void disconnectClient() {
        connectedPlayer = null;
        clientPlayer = () -> null;
    }

    public static void sendToClient(ServerPlayer player, CustomPacketPayload payload) {
        Registration<?> registration = lookup(payload, true);
        byte[] bytes = encode(registration, payload, player.level().registryAccess());
        LOGGER.info("S->C {} {} bytes [{}] to {}: {}", payload.type().id(), bytes.length, hex(bytes), player.getName().getString(), payload);
        if (player != connectedPlayer) {
            LOGGER.info("   not delivered: no client is connected as {}", player.getName().getString());
            return;
        }
        // Delivery is synchronous: the client-side handler runs inside this call, before
        // sendToClient returns, while in the game the packet crosses the connection and is handled
        // later on the receiving side. The same holds for sendToServer below.
        deliver(registration, bytes, player.level().registryAccess(), new Context(clientPlayer.get()));
    }

    public static void sendToServer(CustomPacketPayload payload) {
        Registration<?> registration = lookup(payload, false);
        ServerPlayer sender = connectedPlayer;
        if (sender == null) {
            LOGGER.warn("C->S {} dropped: no client connection", payload.type().id());
            return;
        }
        byte[] bytes = encode(registration, payload, sender.level().registryAccess());
        LOGGER.info("C->S {} {} bytes [{}] from {}: {}", payload.type().id(), bytes.length, hex(bytes), sender.getName().getString(), payload);
        deliver(registration, bytes, sender.level().registryAccess(), new Context(sender));
    }

    private static Registration<?> lookup(CustomPacketPayload payload, boolean toClient) {
        Registration<?> registration = PAYLOADS.get(payload.type().id());
        if (registration == null) {
            throw new IllegalStateException("Payload " + payload.type().id() + " was sent but never registered");
        }
        if (toClient ? !registration.toClient() : !registration.toServer()) {
            throw new IllegalStateException("Payload " + payload.type().id() + " is not registered to go " + (toClient ? "to the client" : "to the server"));
        }
        return registration;
    }

    @SuppressWarnings("unchecked")
    private static <T extends CustomPacketPayload> byte[] encode(Registration<T> registration, CustomPacketPayload payload, RegistryAccess access) {
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer(), access);
        registration.codec().encode(buf, (T) payload);
        byte[] bytes = new byte[buf.readableBytes()];
        buf.readBytes(bytes);
        return bytes;
    }

    private static <T extends CustomPacketPayload> void deliver(Registration<T> registration, byte[] bytes, RegistryAccess access, IPayloadContext context) {
        ByteBuf raw = Unpooled.wrappedBuffer(bytes);
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(raw, access);
        T decoded = registration.codec().decode(buf);
        if (buf.readableBytes() > 0) {
            throw new IllegalStateException("Payload " + registration.type().id() + " left " + buf.readableBytes() + " bytes unread");
        }
        try {
            registration.handler().handle(decoded, context);
        } catch (RuntimeException e) {
            LOGGER.error("Handler of payload {} failed", registration.type().id(), e);
        }
    }

    private static String hex(byte[] bytes) {
        return bytes.length <= 48 ? ByteBufUtil.hexDump(bytes) : ByteBufUtil.hexDump(bytes, 0, 48) + "...";
    }

    // Entity tracking: players in the same level within the type's client tracking range (chunks, capped
    // at a view distance of 10) times 16 blocks, on x and z.
    public static List<ServerPlayer> getTrackingPlayers(Entity entity) {
        List<ServerPlayer> players = new ArrayList<>();
        for (Map.Entry<ServerPlayer, Set<Entity>> entry : TRACKED.entrySet()) {
            if (entry.getKey() != entity && entry.getValue().contains(entity)) {
                players.add(entry.getKey());
            }
        }
        return players;
    }

    // Host hook, once per server tick after the entities ticked: posts PlayerEvent.StartTracking
    // when an entity comes within range of a player and StopTracking when it leaves or goes.
    public static void updateTracking(ServerLevel level) {
        TRACKED.keySet().removeIf(player -> player.isRemoved() && stopAll(player));
        for (ServerPlayer player : level.players()) {
            Set<Entity> tracked = TRACKED.computeIfAbsent(player, p -> Collections.newSetFromMap(new IdentityHashMap<>()));
            for (Entity entity : new ArrayList<>(tracked)) {
                if (entity.isRemoved() || entity.level() != level || !inRange(player, entity)) {
                    tracked.remove(entity);
                    NeoForge.EVENT_BUS.post(new PlayerEvent.StopTracking(player, entity));
                }
            }
            for (Entity entity : level.getAllEntities()) {
                if (entity != player && !entity.isRemoved() && !tracked.contains(entity) && inRange(player, entity)) {
                    tracked.add(entity);
                    NeoForge.EVENT_BUS.post(new PlayerEvent.StartTracking(player, entity));
                }
            }
        }
    }

    private static boolean stopAll(ServerPlayer player) {
        for (Entity entity : TRACKED.get(player)) {
            NeoForge.EVENT_BUS.post(new PlayerEvent.StopTracking(player, entity));
        }
        return true;
    }

    private static boolean inRange(ServerPlayer player, Entity entity) {
        int range = Math.min(entity.getType().clientTrackingRange(), VIEW_DISTANCE_CHUNKS) * 16;
        // This range test is a square on x and z, while the game's entity tracker compares
        // horizontal distance squared, which gives a circle. With a range of 160, an entity 150
        // blocks away on both x and z is tracked here, since each difference is at most 160, even
        // though it is about 212 blocks away and the game would not track it.
        return Math.abs(entity.getX() - player.getX()) <= range && Math.abs(entity.getZ() - player.getZ()) <= range;
    }
}
