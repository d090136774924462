/*
 * Registers the ward banner block under the villagerpatrols namespace, deferring its creation to
 * registry time.
 */
package com.renratec.villagerpatrols;

import com.renratec.villagerpatrols.block.WardBannerBlock;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModBlocks {
    public static final DeferredRegister.Blocks BLOCKS = DeferredRegister.createBlocks("villagerpatrols");

    /**
     * Copies all of white wool's block properties (hardness, sound and so on), then noOcclusion
     * keeps neighbouring block faces drawn next to the banner.
     */
    public static final DeferredBlock<Block> WARD_BANNER = BLOCKS.register("ward_banner",
            () -> new WardBannerBlock(BlockBehaviour.Properties.ofFullCopy(Blocks.WHITE_WOOL).noOcclusion()));

    private ModBlocks() {
    }
}
