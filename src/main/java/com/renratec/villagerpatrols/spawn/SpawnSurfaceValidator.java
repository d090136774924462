/*
 * Static checks on a candidate spawn surface that read only chunks the level already has. Support
 * is rejected when the block beneath lies in a chunk the level does not have or is any kind of
 * slab. Height is rejected when the surface is above Y 150 or stands well above most of its
 * sampled surroundings.
 */
package com.renratec.villagerpatrols.spawn;

import net.minecraft.core.BlockPos;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.SlabBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.status.ChunkStatus;
import net.minecraft.world.level.levelgen.Heightmap;

public final class SpawnSurfaceValidator {
    private static final int MAX_WORLD_EVENT_SPAWN_Y = 150;
    private static final int RELATIVE_HEIGHT_LIMIT = 6;
    private static final int RELATIVE_HEIGHT_SAMPLE_DISTANCE = 8;
    private static final int RELATIVE_HEIGHT_REQUIRED_LOWER_SAMPLES = 5;
    /**
     * Eight points, 8 blocks out along each axis and each diagonal. This array's length caps how
     * many samples can be counted.
     */
    private static final int[][] RELATIVE_HEIGHT_SAMPLE_OFFSETS = {
        {8, 0},
        {-8, 0},
        {0, 8},
        {0, -8},
        {8, 8},
        {8, -8},
        {-8, 8},
        {-8, -8}
    };

    private SpawnSurfaceValidator() {
    }

    public static boolean hasValidSpawnSupport(final LevelReader level, final BlockPos surface) {
        return !isBlockedSupportSurface(level, surface);
    }

    public static boolean isBlockedSupportSurface(final LevelReader level, final BlockPos surface) {
        final BlockPos supportPos = surface.below();
        final ChunkAccess chunk = getChunkIfAvailable(level, supportPos);
        // A chunk that is not present counts as blocked, so the spawn is refused rather than
        // checked.
        return chunk == null || isSlabSupport(chunk.getBlockState(supportPos));
    }

    public static boolean isSlabSupport(final BlockState state) {
        // The three tests are combined, so a block counts as a slab if it is tagged as one, has
        // the slab type property, or is a SlabBlock.
        return state.is(BlockTags.SLABS) || state.hasProperty(BlockStateProperties.SLAB_TYPE) || state.getBlock() instanceof SlabBlock;
    }

    public static boolean isSurfaceHeightSafe(final LevelReader level, final BlockPos surface) {
        return surface.getY() <= MAX_WORLD_EVENT_SPAWN_Y && isRelativeHeightSafe(level, surface);
    }

    // Unsafe when enough loaded neighbour samples lie well below this surface.
    private static boolean isRelativeHeightSafe(final LevelReader level, final BlockPos surface) {
        int lowerSamples = 0;
        int sampled = 0;

        for (final int[] offset : RELATIVE_HEIGHT_SAMPLE_OFFSETS) {
            final BlockPos sampleBase = surface.offset(offset[0], 0, offset[1]);
            final ChunkAccess chunk = getChunkIfAvailable(level, sampleBase);

            // Samples in chunks that are not present are skipped and do not count toward either
            // total.
            if (chunk == null) {
                continue;
            }

            final BlockPos nearbySurface = new BlockPos(
                sampleBase.getX(),
                chunk.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, sampleBase.getX(), sampleBase.getZ()),
                sampleBase.getZ()
            );

            sampled++;
            // Example: a surface at Y 80 with a neighbour height of 74 gives 6, which meets the
            // limit and counts as lower. A neighbour height of 75 would not.
            if (surface.getY() - nearbySurface.getY() >= RELATIVE_HEIGHT_LIMIT) {
                lowerSamples++;
            }
        }

        // Fewer than five usable samples always passes. Otherwise, five or more lower samples make
        // the surface unsafe.
        return sampled < RELATIVE_HEIGHT_REQUIRED_LOWER_SAMPLES || lowerSamples < RELATIVE_HEIGHT_REQUIRED_LOWER_SAMPLES;
    }

    private static ChunkAccess getChunkIfAvailable(final LevelReader level, final BlockPos pos) {
        // The arithmetic shift rounds toward negative infinity, so block X -1 maps to chunk -1,
        // not 0.
        final int chunkX = pos.getX() >> 4;
        final int chunkZ = pos.getZ() >> 4;

        if (!level.hasChunk(chunkX, chunkZ)) {
            return null;
        }

        // With the lowest status and load set to false, this returns a chunk the level already has
        // and does not request generation.
        return level.getChunk(chunkX, chunkZ, ChunkStatus.EMPTY, false);
    }
}
