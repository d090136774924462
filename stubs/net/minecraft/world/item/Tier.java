// Stand-in for Minecraft 1.21.1's net.minecraft.world.item.Tier, written for this project; not the game's code.
package net.minecraft.world.item;

public interface Tier {
    int getUses();

    float getAttackDamageBonus();
}
