// Stand-in for Minecraft 1.21.1's net.minecraft.client.resources.sounds.TickableSoundInstance, written for this project; not the game's code.
package net.minecraft.client.resources.sounds;

public interface TickableSoundInstance extends SoundInstance {
    boolean isStopped();

    void tick();
}
