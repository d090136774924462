// Stand-in for Minecraft 1.21.1's net.minecraft.core.HolderLookup, written for this project; not the game's code.
package net.minecraft.core;

public interface HolderLookup<T> {
    /** Passed to saving and loading; the stand-in's registries are all built in, so it carries nothing. */
    interface Provider {
    }
}
