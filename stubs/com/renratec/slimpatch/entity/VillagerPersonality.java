// Stand-in for the slimpatch companion mod's com.renratec.slimpatch.entity.VillagerPersonality, written for this project; not that mod's code.
package com.renratec.slimpatch.entity;

import net.minecraft.util.RandomSource;

public enum VillagerPersonality {
    CHEERFUL, GRUMPY, SHY, BRAVE, CURIOUS;

    public static VillagerPersonality getRandom(RandomSource random) {
        return values()[random.nextInt(values().length)];
    }
}
