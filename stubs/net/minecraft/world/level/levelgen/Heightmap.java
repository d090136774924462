// Stand-in for Minecraft 1.21.1's net.minecraft.world.level.levelgen.Heightmap, written for this project; not the game's code.
package net.minecraft.world.level.levelgen;

import java.util.function.Predicate;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;

/** The stand-in computes heights from the blocks when asked instead of storing them. */
public class Heightmap {
    private final Types type;

    public Heightmap(ChunkAccess chunk, Types type) {
        this.type = type;
    }

    public static int firstAvailable(Types type, int fromY, int minY, java.util.function.IntFunction<BlockState> column) {
        for (int y = fromY; y >= minY; y--) {
            if (type.isOpaque().test(column.apply(y))) {
                return y + 1;
            }
        }
        return minY;
    }

    public enum Types {
        WORLD_SURFACE_WG(state -> !state.isAir()),
        WORLD_SURFACE(state -> !state.isAir()),
        OCEAN_FLOOR_WG(BlockState::blocksMotion),
        OCEAN_FLOOR(BlockState::blocksMotion),
        MOTION_BLOCKING(state -> state.blocksMotion() || !state.getFluidState().isEmpty()),
        /**
         * Uses the same test as MOTION_BLOCKING, while Minecraft also skips leaves for this type.
         */
        MOTION_BLOCKING_NO_LEAVES(state -> state.blocksMotion() || !state.getFluidState().isEmpty());

        private final Predicate<BlockState> isOpaque;

        Types(Predicate<BlockState> isOpaque) {
            this.isOpaque = isOpaque;
        }

        public Predicate<BlockState> isOpaque() {
            return isOpaque;
        }
    }
}
