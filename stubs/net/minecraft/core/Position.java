// Stand-in for Minecraft 1.21.1's net.minecraft.core.Position, written for this project; not the game's code.
package net.minecraft.core;

public interface Position {
    double x();

    double y();

    double z();
}
