// Stand-in for Minecraft 1.21.1's net.minecraft.world.level.LevelTimeAccess, written for this project; not the game's code.
package net.minecraft.world.level;

public interface LevelTimeAccess extends LevelReader {
    long dayTime();

    default int getMoonPhase() {
        return (int) (dayTime() / 24000L % 8L + 8L) % 8;
    }
}
