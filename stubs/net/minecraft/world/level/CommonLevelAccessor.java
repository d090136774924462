// Stand-in for Minecraft 1.21.1's net.minecraft.world.level.CommonLevelAccessor, written for this project; not the game's code.
package net.minecraft.world.level;

public interface CommonLevelAccessor extends EntityGetter, LevelReader, LevelWriter {
}
