// Stand-in for Minecraft 1.21.1's net.minecraft.world.item.CrossbowItem, written for this project; not the game's code.
package net.minecraft.world.item;

public class CrossbowItem extends ProjectileWeaponItem {
    public CrossbowItem(Item.Properties properties) {
        super(properties);
    }
}
