/*
 * Event listener that sets the experience dropped by any mob recognized by
 * VampireEntitySupport.isExternalVampireVillager to a fixed 20, replacing the event's amount;
 * other entities keep their normal drop.
 */
package com.renratec.villagerpatrols.entity;

import net.minecraft.world.entity.Mob;
import net.neoforged.neoforge.event.entity.living.LivingExperienceDropEvent;

public final class MobExperienceHandler {
    private static final int VAMPIRE_VILLAGER_XP = 20;

    private MobExperienceHandler() {
    }

    public static void onLivingExperienceDrop(LivingExperienceDropEvent event) {
        if (event.getEntity() instanceof Mob mob && VampireEntitySupport.isExternalVampireVillager(mob)) {
            event.setDroppedExperience(VAMPIRE_VILLAGER_XP);
        }
    }
}
