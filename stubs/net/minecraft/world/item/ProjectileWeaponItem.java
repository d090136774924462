// Stand-in for Minecraft 1.21.1's net.minecraft.world.item.ProjectileWeaponItem, written for this project; not the game's code.
package net.minecraft.world.item;

public abstract class ProjectileWeaponItem extends Item {
    public ProjectileWeaponItem(Item.Properties properties) {
        super(properties);
    }
}
