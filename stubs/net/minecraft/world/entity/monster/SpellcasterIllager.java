// Stand-in for Minecraft 1.21.1's net.minecraft.world.entity.monster.SpellcasterIllager, written for this project; not the game's code.
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public abstract class SpellcasterIllager extends AbstractIllager {
    /**
     * Vanilla saves this count as SpellTicks and syncs casting to clients; here it is neither
     * saved nor synced.
     */
    private int spellCastingTickCount;

    protected SpellcasterIllager(EntityType<? extends SpellcasterIllager> entityType, Level level) {
        super(entityType, level);
    }

    public boolean isCastingSpell() {
        return spellCastingTickCount > 0;
    }

    @Override
    public AbstractIllager.IllagerArmPose getArmPose() {
        return isCastingSpell() ? AbstractIllager.IllagerArmPose.SPELLCASTING : super.getArmPose();
    }

    protected void setCastingTicks(int ticks) {
        spellCastingTickCount = ticks;
    }

    @Override
    protected void customServerAiStep() {
        super.customServerAiStep();
        if (spellCastingTickCount > 0) {
            spellCastingTickCount--;
        }
    }
}
