/*
 * Keeps client-side lute playback for entities in step with server payloads. DESIRED holds what
 * the server last asked for per entity id, and ACTIVE holds the sound instance actually playing.
 * handlePayload updates DESIRED and tries to start, while the client tick prunes finished sounds
 * and retries entries whose entity was not yet available. An entity leaving, a level unload, or a
 * missing level or sound manager drops state. Each desired entry starts at most once, so a
 * finished track is not replayed until a payload with a different session or track arrives.
 */
package com.renratec.villagerpatrols.client.sound;

import com.renratec.villagerpatrols.ModSounds;
import com.renratec.villagerpatrols.network.ClientboundLutePlaybackPayload;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.event.entity.EntityLeaveLevelEvent;
import net.neoforged.neoforge.event.level.LevelEvent;

@EventBusSubscriber(modid = "villagerpatrols", value = Dist.CLIENT)
public final class LuteClientSoundManager {
    /**
     * Concurrent maps, so clear can remove entries while iterating the key set.
     */
    private static final Map<Integer, DesiredPlayback> DESIRED = new ConcurrentHashMap<>();
    private static final Map<Integer, LuteEntitySoundInstance> ACTIVE = new ConcurrentHashMap<>();

    private LuteClientSoundManager() {
    }

    public static void handlePayload(final ClientboundLutePlaybackPayload payload) {
        if (!payload.active()) {
            DESIRED.remove(payload.entityId());
            stopActive(payload.entityId());
            return;
        }

        final DesiredPlayback current = DESIRED.get(payload.entityId());
        // Same session and track is a repeat of the current request; tryStart returns at once if
        // it already started, so this never restarts a running or finished track.
        if (current != null
                && current.sessionId == payload.sessionId()
                && current.trackIndex == payload.trackIndex()) {
            tryStart(payload.entityId(), current);
            return;
        }

        // A new session or track replaces the old one: stop whatever is playing, then record and
        // try the new request.
        stopActive(payload.entityId());
        final DesiredPlayback desired = new DesiredPlayback(payload.trackIndex(), payload.sessionId());
        DESIRED.put(payload.entityId(), desired);
        tryStart(payload.entityId(), desired);
    }

    public static boolean canEntityKeepPlaying(LivingEntity entity) {
        return canEntityKeepPlayingClient(entity);
    }

    public static boolean canEntityKeepPlayingClient(final LivingEntity entity) {
        return entity.isAlive() && !entity.isRemoved();
    }

    @SubscribeEvent
    public static void onClientTick(final ClientTickEvent.Post event) {
        final Minecraft minecraft = Minecraft.getInstance();
        // With no level or sound manager nothing can play, so all state is dropped, pending
        // requests included.
        if (minecraft.level == null || minecraft.getSoundManager() == null) {
            clear();
            return;
        }

        // Drop entries whose sound has stopped or is no longer playing.
        final Iterator<Map.Entry<Integer, LuteEntitySoundInstance>> activeIterator =
                ACTIVE.entrySet().iterator();
        while (activeIterator.hasNext()) {
            final Map.Entry<Integer, LuteEntitySoundInstance> entry = activeIterator.next();
            // Removing the entry from ACTIVE lets the retry loop see the id as free, but its
            // DesiredPlayback stays marked started, so a naturally finished track is not replayed.
            if (entry.getValue().isStopped() || !minecraft.getSoundManager().isActive(entry.getValue())) {
                activeIterator.remove();
            }
        }

        // Retry desired playback that could not start yet, e.g. because the
        // entity was not loaded on the client when the payload arrived.
        for (Map.Entry<Integer, DesiredPlayback> entry : DESIRED.entrySet()) {
            if (!ACTIVE.containsKey(entry.getKey())) {
                tryStart(entry.getKey(), entry.getValue());
            }
        }
    }

    @SubscribeEvent
    public static void onEntityLeaveLevel(final EntityLeaveLevelEvent event) {
        // Only client levels are handled; events from server levels are ignored.
        if (!event.getLevel().isClientSide()) return;
        DESIRED.remove(event.getEntity().getId());
        stopActive(event.getEntity().getId());
    }

    @SubscribeEvent
    public static void onLevelUnload(final LevelEvent.Unload event) {
        clear();
    }

    private static void tryStart(final int entityId, final DesiredPlayback desired) {
        if (desired.started) return;

        final Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.level == null || minecraft.getSoundManager() == null) return;

        final Entity entity = minecraft.level.getEntity(entityId);
        // If the entity is not loaded or cannot play, nothing is recorded and the next tick
        // retries.
        if (entity instanceof LivingEntity livingEntity && canEntityKeepPlayingClient(livingEntity)) {
            final LuteEntitySoundInstance soundInstance = new LuteEntitySoundInstance(
                    ModSounds.getLuteBard(desired.trackIndex),
                    SoundSource.RECORDS,
                    livingEntity);
            // Recorded and marked started before play, so a repeat call before the next prune is a
            // no-op.
            ACTIVE.put(entityId, soundInstance);
            desired.started = true;
            minecraft.getSoundManager().play(soundInstance);
        }
    }

    private static void stopActive(final int entityId) {
        final LuteEntitySoundInstance soundInstance = ACTIVE.remove(entityId);
        if (soundInstance == null) return;

        final Minecraft minecraft = Minecraft.getInstance();
        // Stops the instance itself first, so isStopped is true even when the manager call below
        // is skipped for lack of a sound manager.
        soundInstance.stopPlayback();
        if (minecraft.getSoundManager() != null) {
            minecraft.getSoundManager().stop(soundInstance);
        }
    }

    private static void clear() {
        // stopActive removes from ACTIVE during this loop, which the concurrent map allows; the
        // clear calls afterwards empty anything left.
        for (Integer entityId : ACTIVE.keySet()) {
            stopActive(entityId);
        }
        ACTIVE.clear();
        DESIRED.clear();
    }

    private static final class DesiredPlayback {
        private final int trackIndex;
        private final int sessionId;
        /**
         * Set once by tryStart and never reset.
         */
        private boolean started;

        private DesiredPlayback(int trackIndex, int sessionId) {
            this.trackIndex = trackIndex;
            this.sessionId = sessionId;
        }
    }
}
