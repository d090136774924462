// Stand-in for NeoForge 21.1's net.neoforged.neoforge.network.handling.IPayloadContext, written for this project; not NeoForge's code.
package net.neoforged.neoforge.network.handling;

import java.util.concurrent.CompletableFuture;

import net.minecraft.world.entity.player.Player;

public interface IPayloadContext {
    // Server side: the sending ServerPlayer. Client side: the client's own player.
    Player player();

    CompletableFuture<Void> enqueueWork(Runnable task);
}
