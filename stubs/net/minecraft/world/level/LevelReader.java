// Stand-in for Minecraft 1.21.1's net.minecraft.world.level.LevelReader, written for this project; not the game's code.
package net.minecraft.world.level;

import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.status.ChunkStatus;
import net.minecraft.world.level.levelgen.Heightmap;

public interface LevelReader extends BlockAndTintGetter, CollisionGetter {
    @Nullable
    ChunkAccess getChunk(int x, int z, ChunkStatus status, boolean requireChunk);

    @Deprecated
    boolean hasChunk(int x, int z);

    int getHeight(Heightmap.Types type, int x, int z);

    int getSkyDarken();

    Holder<Biome> getBiome(BlockPos pos);

    boolean isClientSide();

    @Deprecated
    int getSeaLevel();

    default BlockPos getHeightmapPos(Heightmap.Types type, BlockPos pos) {
        return new BlockPos(pos.getX(), getHeight(type, pos.getX(), pos.getZ()), pos.getZ());
    }

    default boolean isEmptyBlock(BlockPos pos) {
        return getBlockState(pos).isAir();
    }

    default boolean canSeeSkyFromBelowWater(BlockPos pos) {
        if (pos.getY() >= getSeaLevel()) {
            return canSeeSky(pos);
        }
        BlockPos above = new BlockPos(pos.getX(), getSeaLevel(), pos.getZ());
        if (!canSeeSky(above)) {
            return false;
        }
        for (BlockPos check = above.below(); check.getY() > pos.getY(); check = check.below()) {
            var state = getBlockState(check);
            // A block ends the sky check here when it blocks motion and holds no fluid; the game
            // instead stops on a block that dims light (light block above zero) and is not liquid.
            if (state.blocksMotion() && state.getFluidState().isEmpty()) {
                return false;
            }
        }
        return true;
    }

    @Deprecated
    default boolean hasChunkAt(int x, int z) {
        return hasChunk(x >> 4, z >> 4);
    }

    @Deprecated
    default boolean hasChunkAt(BlockPos pos) {
        return hasChunkAt(pos.getX(), pos.getZ());
    }
}
