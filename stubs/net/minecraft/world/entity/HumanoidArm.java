// Stand-in for Minecraft 1.21.1's net.minecraft.world.entity.HumanoidArm, written for this project; not the game's code.
package net.minecraft.world.entity;

public enum HumanoidArm {
    LEFT,
    RIGHT;
}
