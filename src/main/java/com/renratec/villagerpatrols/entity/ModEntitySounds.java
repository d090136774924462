/*
 * Thin facade over ModSounds that looks up entity sounds by folder name and gender flag, plus
 * helpers to play the interact sound and to pick an ambient sound interval.
 */
package com.renratec.villagerpatrols.entity;

import com.renratec.villagerpatrols.ModSounds;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Mob;

public final class ModEntitySounds {
    private ModEntitySounds() {
    }

    public static SoundEvent ambient(String folder, boolean female) {
        return ModSounds.getAmbient(folder, female);
    }

    public static SoundEvent hurt(String folder, boolean female) {
        return ModSounds.getHurt(folder, female);
    }

    public static SoundEvent death(String folder, boolean female) {
        return ModSounds.getDeath(folder, female);
    }

    public static SoundEvent getInteract(String folder, boolean female) {
        return ModSounds.getInteract(folder, female);
    }

    public static SoundEvent positive(String folder, boolean female) {
        return ModSounds.getPositive(folder, female);
    }

    public static SoundEvent negative(String folder, boolean female) {
        return ModSounds.getNegative(folder, female);
    }

    public static InteractionResult playInteract(Mob mob, String folder, boolean female) {
        if (!mob.level().isClientSide) {
            // Played only on the server, with pitch spread from 0.95 to 1.05 so repeated clicks do
            // not sound identical.
            mob.playSound(ModSounds.getInteract(folder, female), 1.0F, 0.95F + mob.getRandom().nextFloat() * 0.1F);
        }
        // sidedSuccess returns a success result on both sides, so the interaction always counts as
        // handled and the held item's own use does not run afterwards.
        return InteractionResult.sidedSuccess(mob.level().isClientSide);
    }

    public static int ambientInterval(Mob mob) {
        // nextInt(401) yields 0..400, so the interval is 800 to 1200 ticks inclusive.
        return 800 + mob.getRandom().nextInt(401);
    }
}
