// Stand-in for Minecraft 1.21.1's net.minecraft.client.model.HeadedModel, written for this project; not the game's code.
package net.minecraft.client.model;

public interface HeadedModel {
}
