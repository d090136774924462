// Stand-in for Minecraft 1.21.1's net.minecraft.nbt.NbtAccounter, written for this project; not the game's code.
package net.minecraft.nbt;

/** A read budget; the stand-in does not limit reads. */
public class NbtAccounter {
    public static NbtAccounter unlimitedHeap() {
        return new NbtAccounter();
    }
}
