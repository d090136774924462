// Stand-in for Minecraft 1.21.1's net.minecraft.world.level.chunk.LevelChunk, written for this project; not the game's code.
package net.minecraft.world.level.chunk;

import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;

public class LevelChunk extends ChunkAccess {
    public LevelChunk(Level level, ChunkPos pos) {
        super(pos, level);
    }
}
