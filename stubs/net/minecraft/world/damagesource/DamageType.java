// Stand-in for Minecraft 1.21.1's net.minecraft.world.damagesource.DamageType, written for this project; not the game's code.
package net.minecraft.world.damagesource;

public record DamageType(String msgId, float exhaustion) {
}
