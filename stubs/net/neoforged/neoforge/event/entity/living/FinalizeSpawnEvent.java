// Stand-in for NeoForge 21.1's net.neoforged.neoforge.event.entity.living.FinalizeSpawnEvent, written for this project; not NeoForge's code.
package net.neoforged.neoforge.event.entity.living;

import javax.annotation.Nullable;

import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.level.ServerLevelAccessor;
import net.neoforged.bus.api.ICancellableEvent;

// Cancelled: finalizeSpawn is not called. Spawn cancelled: the mob is not added to the level.
public class FinalizeSpawnEvent extends MobSpawnEvent implements ICancellableEvent {
    /**
     * No setters here, unlike NeoForge's setDifficulty and setSpawnData, so
     * EventHooks.finalizeMobSpawn passes on the values the event was built with.
     */
    private DifficultyInstance difficulty;
    private final MobSpawnType spawnType;
    @Nullable
    private SpawnGroupData spawnData;
    private boolean spawnCancelled;

    public FinalizeSpawnEvent(Mob entity, ServerLevelAccessor level, double x, double y, double z, DifficultyInstance difficulty, MobSpawnType spawnType, @Nullable SpawnGroupData spawnData) {
        super(entity, level, x, y, z);
        this.difficulty = difficulty;
        this.spawnType = spawnType;
        this.spawnData = spawnData;
    }

    public DifficultyInstance getDifficulty() {
        return difficulty;
    }

    public MobSpawnType getSpawnType() {
        return spawnType;
    }

    @Nullable
    public SpawnGroupData getSpawnData() {
        return spawnData;
    }

    public void setSpawnCancelled(boolean cancel) {
        this.spawnCancelled = cancel;
    }

    public boolean isSpawnCancelled() {
        return spawnCancelled;
    }
}
