/*
 * Turns an event-spawned mob into a vanilla villager of a given profession at level 1, either
 * unconditionally or by a random roll. Mobs that are not Villager instances are left untouched.
 */
package com.renratec.villagerpatrols.worldevent;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.npc.VillagerData;
import net.minecraft.world.entity.npc.VillagerProfession;

public final class EventVillagerProfessions {
    private EventVillagerProfessions() {
    }

    public static void apply(ServerLevel level, Mob villager, VillagerProfession profession) {
        if (villager instanceof Villager villagerEntity) {
            VillagerData current = villagerEntity.getVillagerData();
            villagerEntity.setVillagerData(current.setProfession(profession).setLevel(1));
            villagerEntity.setVillagerXp(1);
            // The returned list is thrown away; the call is made only so the villager's trade
            // offers are built right after the profession change.
            villagerEntity.getOffers();
            villagerEntity.refreshBrain(level);
        }
    }

    public static void applyRandom(ServerLevel level, Mob villager, float chance, VillagerProfession... professions) {
        // nextFloat is in [0, 1), so a chance of 0.25 applies the profession on roughly one roll
        // in four, 0 never applies it, and 1 always does. The empty-array check runs first because
        // nextInt(0) below would throw.
        if (professions.length == 0 || level.getRandom().nextFloat() >= chance) {
            return;
        }

        apply(level, villager, professions[level.getRandom().nextInt(professions.length)]);
    }
}
