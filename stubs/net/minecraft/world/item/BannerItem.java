// Stand-in for Minecraft 1.21.1's net.minecraft.world.item.BannerItem, written for this project; not the game's code.
package net.minecraft.world.item;

import net.minecraft.world.level.block.Block;

public class BannerItem extends BlockItem {
    public BannerItem(Block block, Block wallBlock, Item.Properties properties) {
        super(block, properties);
    }
}
