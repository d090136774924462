// Stand-in for Minecraft 1.21.1's net.minecraft.world.entity.Targeting, written for this project; not the game's code.
package net.minecraft.world.entity;

import javax.annotation.Nullable;

public interface Targeting {
    @Nullable
    LivingEntity getTarget();
}
