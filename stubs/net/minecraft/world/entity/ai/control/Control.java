// Stand-in for Minecraft 1.21.1's net.minecraft.world.entity.ai.control.Control, written for this project; not the game's code.
package net.minecraft.world.entity.ai.control;

public interface Control {
}
