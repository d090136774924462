// Stand-in for Minecraft 1.21.1's net.minecraft.core.DefaultedRegistry, written for this project; not the game's code.
package net.minecraft.core;

public interface DefaultedRegistry<T> extends Registry<T> {
}
