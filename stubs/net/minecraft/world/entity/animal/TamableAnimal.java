// Stand-in for Minecraft 1.21.1's net.minecraft.world.entity.animal.TamableAnimal, written for this project; not the game's code.
package net.minecraft.world.entity.animal;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public abstract class TamableAnimal extends Animal {
    private boolean orderedToSit;

    protected TamableAnimal(EntityType<? extends TamableAnimal> entityType, Level level) {
        super(entityType, level);
    }

    public void setOrderedToSit(boolean orderedToSit) {
        this.orderedToSit = orderedToSit;
        if (orderedToSit) {
            this.getNavigation().stop();
        }
    }

    /** A sitting animal stays put. */
    @Override
    protected void customServerAiStep() {
        super.customServerAiStep();
        if (orderedToSit) {
            this.getNavigation().stop();
        }
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        // Only the sitting flag is saved here; the game's TamableAnimal also writes the owner's
        // UUID, and this stub has no owner at all.
        tag.putBoolean("Sitting", orderedToSit);
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        orderedToSit = tag.getBoolean("Sitting");
    }
}
