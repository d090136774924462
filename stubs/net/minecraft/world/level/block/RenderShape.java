// Stand-in for Minecraft 1.21.1's net.minecraft.world.level.block.RenderShape, written for this project; not the game's code.
package net.minecraft.world.level.block;

public enum RenderShape {
    INVISIBLE,
    ENTITYBLOCK_ANIMATED,
    MODEL
}
