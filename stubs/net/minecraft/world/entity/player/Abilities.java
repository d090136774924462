// Stand-in for Minecraft 1.21.1's net.minecraft.world.entity.player.Abilities, written for this project; not the game's code.
package net.minecraft.world.entity.player;

public class Abilities {
    public boolean instabuild;
    public boolean mayBuild = true;
}
