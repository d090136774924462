// Stand-in for Minecraft 1.21.1's net.minecraft.world.item.crafting.Ingredient, written for this project; not the game's code.
package net.minecraft.world.item.crafting;

/** Nothing is crafted or repaired here, so an ingredient matches nothing. */
public final class Ingredient {
    public static final Ingredient EMPTY = new Ingredient();

    private Ingredient() {
    }
}
