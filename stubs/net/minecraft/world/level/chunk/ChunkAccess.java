// Stand-in for Minecraft 1.21.1's net.minecraft.world.level.chunk.ChunkAccess, written for this project; not the game's code.
package net.minecraft.world.level.chunk;

import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.material.FluidState;

/** A 16x16 column view onto its level's blocks. */
public abstract class ChunkAccess implements BlockGetter {
    protected final Level level;

    protected ChunkAccess(ChunkPos chunkPos, Level level) {
        this.level = level;
    }

    @Override
    public BlockState getBlockState(BlockPos pos) {
        return level.getBlockState(pos);
    }

    @Override
    public FluidState getFluidState(BlockPos pos) {
        return level.getFluidState(pos);
    }

    @Nullable
    @Override
    public BlockEntity getBlockEntity(BlockPos pos) {
        return level.getBlockEntity(pos);
    }

    /** The Y of the highest block matching the heightmap type (one below the first free Y). */
    public int getHeight(Heightmap.Types type, int x, int z) {
        return level.getHeight(type, x, z) - 1;
    }

    @Override
    public int getHeight() {
        return level.getHeight();
    }

    @Override
    public int getMinBuildHeight() {
        return level.getMinBuildHeight();
    }
}
