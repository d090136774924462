// Stand-in for Minecraft 1.21.1's net.minecraft.world.entity.ai.Brain, written for this project; not the game's code.
package net.minecraft.world.entity.ai;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;

/** Only the memory map: the stand-in runs no brain behaviours. */
public class Brain<E extends LivingEntity> {
    private final Map<MemoryModuleType<?>, Object> memories = new HashMap<>();

    public void eraseMemory(MemoryModuleType<?> type) {
        memories.remove(type);
    }
}
