// Stand-in for Minecraft 1.21.1's net.minecraft.world.level.BlockAndTintGetter, written for this project; not the game's code.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;

public interface BlockAndTintGetter extends BlockGetter {
    int getBrightness(LightLayer lightLayer, BlockPos pos);

    default boolean canSeeSky(BlockPos pos) {
        return getBrightness(LightLayer.SKY, pos) >= getMaxLightLevel();
    }
}
