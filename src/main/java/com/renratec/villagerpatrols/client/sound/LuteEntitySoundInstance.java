/*
 * Plays a non-looping lute sound at a living entity's position and moves it with the entity each
 * tick. The sound stops itself once the entity is dead or removed.
 */
package com.renratec.villagerpatrols.client.sound;

import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.LivingEntity;

public class LuteEntitySoundInstance extends AbstractTickableSoundInstance {
    private final LivingEntity entity;

    public LuteEntitySoundInstance(SoundEvent soundEvent, SoundSource source, LivingEntity entity) {
        super(soundEvent, source, RandomSource.create());
        this.entity = entity;
        this.volume = 1.0f;
        this.pitch = 1.0f;
        this.looping = false;
        this.delay = 0;
        this.relative = false;
        // With relative false, these are world coordinates; they start at the entity and tick
        // keeps them there.
        this.x = entity.getX();
        this.y = entity.getY();
        this.z = entity.getZ();
    }

    @Override
    public boolean canPlaySound() {
        // Checked before the sound starts, so a dead or removed entity never begins playing.
        return LuteClientSoundManager.canEntityKeepPlayingClient(entity);
    }

    @Override
    public void tick() {
        if (!LuteClientSoundManager.canEntityKeepPlayingClient(entity)) {
            this.stop();
        } else {
            // Update position
            this.x = entity.getX();
            this.y = entity.getY();
            this.z = entity.getZ();
        }
    }

    /**
     * Public wrapper so the manager can call the protected stop.
     */
    public void stopPlayback() {
        this.stop();
    }
}
