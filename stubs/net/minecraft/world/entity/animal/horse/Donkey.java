// Stand-in for Minecraft 1.21.1's net.minecraft.world.entity.animal.horse.Donkey, written for this project; not the game's code.
package net.minecraft.world.entity.animal.horse;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class Donkey extends AbstractChestedHorse {
    public Donkey(EntityType<? extends Donkey> entityType, Level level) {
        super(entityType, level);
    }
}
