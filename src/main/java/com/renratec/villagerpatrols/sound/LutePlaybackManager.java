/*
 * Keeps lute playback on the server in step with clients. Each server level tick scans the level's
 * living entities. Any entity that is alive, not removed and holding the lute in either hand gets
 * a random track and a tick countdown. When the countdown runs out, a different track starts under
 * a new session id. Every start or change is sent to the players tracking the entity and to the
 * entity itself. Entities that stop qualifying get a stop message and lose their state. A player
 * who begins tracking a playing entity is sent its current track.
 */
package com.renratec.villagerpatrols.sound;

import com.renratec.villagerpatrols.ModItems;
import com.renratec.villagerpatrols.network.ClientboundLutePlaybackPayload;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.LevelTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

public final class LutePlaybackManager {
    /**
     * Length in ticks of each track, indexed by track number. The array length also sets how many
     * tracks chooseRandomTrack can pick from.
     */
    private static final int[] TRACK_DURATIONS = {5080, 6720, 4280, 820, 860, 800, 560, 800, 1380, 3300};
    /**
     * Maps each dimension to a map from entity UUID to that entity's playback. A dimension's inner
     * map is removed at the end of any tick that leaves it empty.
     */
    private final Map<ResourceKey<Level>, Map<UUID, PlaybackState>> statesByLevel = new HashMap<>();
    private int nextSessionId = 1;

    public void onLevelTick(final LevelTickEvent.Post event) {
        if (!(event.getLevel() instanceof ServerLevel level)) {
            return;
        }

        final Map<UUID, PlaybackState> states = this.statesByLevel.computeIfAbsent(level.dimension(), ignored -> new HashMap<>());
        // UUIDs that qualified this tick. The cleanup loop uses them to find states whose entity
        // put the lute away, died or left the level.
        final Set<UUID> activeEntities = new HashSet<>();

        for (final Entity entity : level.getAllEntities()) {
            if (!(entity instanceof LivingEntity livingEntity) || !shouldPlay(livingEntity)) {
                continue;
            }

            final UUID uuid = livingEntity.getUUID();
            activeEntities.add(uuid);

            final PlaybackState state = states.get(uuid);

            // First qualifying tick for this entity. Passing -1 lets any track be picked, because
            // -1 is outside the index range.
            if (state == null) {
                final int trackIndex = chooseRandomTrack(level, -1);
                final PlaybackState started = new PlaybackState(trackIndex, TRACK_DURATIONS[trackIndex], this.nextSessionId());
                states.put(uuid, started);
                sync(livingEntity, true, started);
                continue;
            }

            // Counts down once per tick. A track of 820 ticks is replaced on the 820th tick after
            // it started, since the starting tick does not decrement.
            state.ticksRemaining--;

            if (state.ticksRemaining > 0) {
                continue;
            }

            state.trackIndex = chooseRandomTrack(level, state.trackIndex);
            state.ticksRemaining = TRACK_DURATIONS[state.trackIndex];
            // Each started track gets its own session id in the payload, even when the same entity
            // keeps playing without a break.
            state.sessionId = this.nextSessionId();
            sync(livingEntity, true, state);
        }

        final Iterator<Map.Entry<UUID, PlaybackState>> iterator = states.entrySet().iterator();

        while (iterator.hasNext()) {
            final Map.Entry<UUID, PlaybackState> entry = iterator.next();
            if (activeEntities.contains(entry.getKey())) {
                continue;
            }

            // The entity may already be gone from the level. In that case no stop message is sent
            // and only the state is dropped.
            final Entity entity = level.getEntity(entry.getKey());
            if (entity instanceof LivingEntity livingEntity) {
                sync(livingEntity, false, entry.getValue());
            }

            iterator.remove();
        }

        // The map was created by computeIfAbsent at the top of this tick. Removing it when empty
        // stops idle dimensions from keeping entries.
        if (states.isEmpty()) {
            this.statesByLevel.remove(level.dimension());
        }
    }

    /**
     * Sends the current track to a player who just started tracking a playing entity. Nothing is
     * sent if the entity has no state or no longer qualifies.
     */
    public void onStartTracking(final PlayerEvent.StartTracking event) {
        if (!(event.getEntity() instanceof ServerPlayer player) || !(event.getTarget() instanceof LivingEntity livingEntity)) {
            return;
        }

        final Map<UUID, PlaybackState> states = this.statesByLevel.get(livingEntity.level().dimension());
        if (states == null) {
            return;
        }

        final PlaybackState state = states.get(livingEntity.getUUID());
        if (state == null || !shouldPlay(livingEntity)) {
            return;
        }

        PacketDistributor.sendToPlayer(
            player,
            new ClientboundLutePlaybackPayload(livingEntity.getId(), true, state.trackIndex, state.sessionId)
        );
    }

    private static boolean shouldPlay(final LivingEntity entity) {
        return entity.isAlive() && !entity.isRemoved() && hasLuteInHands(entity);
    }

    private static boolean hasLuteInHands(final LivingEntity entity) {
        return entity.getMainHandItem().is(ModItems.LUTE.get()) || entity.getOffhandItem().is(ModItems.LUTE.get());
    }

    private static int chooseRandomTrack(final ServerLevel level, final int previousTrackIndex) {
        if (TRACK_DURATIONS.length <= 1) {
            return 0;
        }

        if (previousTrackIndex < 0 || previousTrackIndex >= TRACK_DURATIONS.length) {
            return level.getRandom().nextInt(TRACK_DURATIONS.length);
        }

        // Pick among the other tracks so the previous one is never repeated.
        int trackIndex = level.getRandom().nextInt(TRACK_DURATIONS.length - 1);
        // Shifting draws at or above the previous index skips that index. With 10 tracks and
        // previous 3, a draw of 0 to 8 maps 0 to 2 to themselves and 3 to 8 onto 4 to 9.
        if (trackIndex >= previousTrackIndex) {
            trackIndex++;
        }

        return trackIndex;
    }

    private static void sync(final LivingEntity entity, final boolean active, final PlaybackState state) {
        PacketDistributor.sendToPlayersTrackingEntityAndSelf(
            entity,
            new ClientboundLutePlaybackPayload(entity.getId(), active, state.trackIndex, state.sessionId)
        );
    }

    /**
     * Returns the counter, then advances it. When the advanced value reaches Integer.MAX_VALUE it
     * wraps to 1, so ids stay positive and MAX_VALUE is never handed out.
     */
    private int nextSessionId() {
        final int sessionId = this.nextSessionId++;
        if (this.nextSessionId == Integer.MAX_VALUE) {
            this.nextSessionId = 1;
        }
        return sessionId;
    }

    /**
     * Mutable per-entity record, updated in place on each tick. Its trackIndex and sessionId are
     * what the payloads carry.
     */
    private static final class PlaybackState {
        private int trackIndex;
        private int ticksRemaining;
        private int sessionId;

        private PlaybackState(final int trackIndex, final int ticksRemaining, final int sessionId) {
            this.trackIndex = trackIndex;
            this.ticksRemaining = ticksRemaining;
            this.sessionId = sessionId;
        }
    }
}
