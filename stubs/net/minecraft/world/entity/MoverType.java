// Stand-in for Minecraft 1.21.1's net.minecraft.world.entity.MoverType, written for this project; not the game's code.
package net.minecraft.world.entity;

public enum MoverType {
    SELF,
    PLAYER,
    PISTON,
    SHULKER_BOX,
    SHULKER
}
