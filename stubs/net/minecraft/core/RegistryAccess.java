// Stand-in for Minecraft 1.21.1's net.minecraft.core.RegistryAccess, written for this project; not the game's code.
package net.minecraft.core;

/** Access to the registries; in the stand-in every registry is a built-in one. */
public interface RegistryAccess extends HolderLookup.Provider {
    Frozen EMPTY = new Frozen() {
    };

    interface Frozen extends RegistryAccess {
    }
}
