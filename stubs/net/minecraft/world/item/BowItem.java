// Stand-in for Minecraft 1.21.1's net.minecraft.world.item.BowItem, written for this project; not the game's code.
package net.minecraft.world.item;

public class BowItem extends ProjectileWeaponItem {
    public BowItem(Item.Properties properties) {
        super(properties);
    }
}
