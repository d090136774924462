// Stand-in for Minecraft 1.21.1's net.minecraft.network.protocol.Packet, written for this project; not the game's code.
package net.minecraft.network.protocol;

import net.minecraft.network.PacketListener;

public interface Packet<T extends PacketListener> {
}
