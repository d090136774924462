package com.renratec.villagerpatrols.entity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;

/**
 * Shared base for the civilized races, elves and dwarves. They are knight-like mobs on the
 * friendly side, so they ally with knights, villagers and golems and play their interact sounds.
 */
public abstract class AbstractCivilizedHumanoidEntity extends AbstractKnightEntity {
    protected AbstractCivilizedHumanoidEntity(EntityType<? extends Monster> type, Level level) {
        super(type, level);
    }

    @Override
    protected boolean isFriendlyKnight() {
        return true;
    }
}
