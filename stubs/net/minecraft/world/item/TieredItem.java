// Stand-in for Minecraft 1.21.1's net.minecraft.world.item.TieredItem, written for this project; not the game's code.
package net.minecraft.world.item;

public class TieredItem extends Item {
    public TieredItem(Tier tier, Item.Properties properties) {
        super(properties.durability(tier.getUses()));
    }
}
