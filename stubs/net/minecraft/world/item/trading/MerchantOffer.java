// Stand-in for Minecraft 1.21.1's net.minecraft.world.item.trading.MerchantOffer, written for this project; not the game's code.
package net.minecraft.world.item.trading;

import net.minecraft.world.item.ItemStack;

public class MerchantOffer {
    private final ItemStack cost;
    private final ItemStack result;

    public MerchantOffer(ItemStack cost, ItemStack result) {
        this.cost = cost;
        this.result = result;
    }

    @Override
    public String toString() {
        return cost + " -> " + result;
    }
}
