// Stand-in for Minecraft 1.21.1's net.minecraft.world.level.WorldGenLevel, written for this project; not the game's code.
package net.minecraft.world.level;

public interface WorldGenLevel extends ServerLevelAccessor {
}
