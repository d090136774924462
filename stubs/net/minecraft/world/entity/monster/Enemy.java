// Stand-in for Minecraft 1.21.1's net.minecraft.world.entity.monster.Enemy, written for this project; not the game's code.
package net.minecraft.world.entity.monster;

public interface Enemy {
}
