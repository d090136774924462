// Stand-in for Minecraft 1.21.1's net.minecraft.network.syncher.SyncedDataHolder, written for this project; not the game's code.
package net.minecraft.network.syncher;

public interface SyncedDataHolder {
    void onSyncedDataUpdated(EntityDataAccessor<?> accessor);
}
