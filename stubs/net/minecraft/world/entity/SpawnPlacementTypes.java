// Stand-in for Minecraft 1.21.1's net.minecraft.world.entity.SpawnPlacementTypes, written for this project; not the game's code.
package net.minecraft.world.entity;

import net.minecraft.tags.FluidTags;

public interface SpawnPlacementTypes {
    SpawnPlacementType NO_RESTRICTIONS = (level, pos, type) -> true;
    SpawnPlacementType IN_WATER = (level, pos, type) -> level.getFluidState(pos).is(FluidTags.WATER)
            && !level.getBlockState(pos.above()).blocksMotion();
    SpawnPlacementType IN_LAVA = (level, pos, type) -> level.getFluidState(pos).is(FluidTags.LAVA);
    /** Solid block below, two free non-liquid blocks for the body. */
    SpawnPlacementType ON_GROUND = (level, pos, type) -> level.getBlockState(pos.below()).blocksMotion()
            && !level.getBlockState(pos).blocksMotion() && !level.getBlockState(pos.above()).blocksMotion()
            && level.getFluidState(pos).isEmpty() && level.getFluidState(pos.above()).isEmpty();
}
