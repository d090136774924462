// Stand-in for Minecraft 1.21.1's net.minecraft.world.level.storage.loot.LootTable, written for this project; not the game's code.
package net.minecraft.world.level.storage.loot;

/** Only used as the type of loot table keys; the stand-in drops no loot tables. */
public class LootTable {
    public static final LootTable EMPTY = new LootTable();
}
