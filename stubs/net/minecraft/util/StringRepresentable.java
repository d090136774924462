// Stand-in for Minecraft 1.21.1's net.minecraft.util.StringRepresentable, written for this project; not the game's code.
package net.minecraft.util;

public interface StringRepresentable {
    String getSerializedName();
}
