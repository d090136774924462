// Stand-in for Minecraft 1.21.1's net.minecraft.network.codec.StreamDecoder, written for this project; not the game's code.
package net.minecraft.network.codec;

@FunctionalInterface
public interface StreamDecoder<I, T> {
    T decode(I buffer);
}
