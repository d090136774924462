// Stand-in for Minecraft 1.21.1's net.minecraft.world.entity.monster.PatrollingMonster, written for this project; not the game's code.
package net.minecraft.world.entity.monster;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public abstract class PatrollingMonster extends Monster {
    private boolean patrolLeader;

    protected PatrollingMonster(EntityType<? extends PatrollingMonster> entityType, Level level) {
        super(entityType, level);
    }

    public boolean isPatrolLeader() {
        return patrolLeader;
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        // Only the leader flag is saved; the game also saves the patrol target and patrolling
        // flag.
        tag.putBoolean("PatrolLeader", patrolLeader);
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        patrolLeader = tag.getBoolean("PatrolLeader");
    }
}
