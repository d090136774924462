// Stand-in for Minecraft 1.21.1's net.minecraft.network.PacketListener, written for this project; not the game's code.
package net.minecraft.network;

public interface PacketListener {
}
