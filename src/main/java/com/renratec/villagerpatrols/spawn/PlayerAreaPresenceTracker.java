/*
 * Reports, per dimension and per player, whether the player has stayed near one spot long enough
 * to count as blocked. The state is an anchor position, a start time, a profile id and a blocked
 * flag. Each isBlocked call compares the player's block position with the anchor. Leaving the
 * stationary radius restarts the anchor, and staying inside it for the profile's tick span sets
 * the block. Once blocked, only moving past the reset distance clears it.
 */
package com.renratec.villagerpatrols.spawn;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;

public final class PlayerAreaPresenceTracker {
    private final Map<ResourceKey<Level>, Map<UUID, PresenceState>> statesByLevel = new HashMap<>();

    public boolean isBlocked(
        final ServerLevel level,
        final ServerPlayer player,
        final long gameTime,
        final PresenceProfile profile
    ) {
        final Map<UUID, PresenceState> states = this.statesByLevel.computeIfAbsent(level.dimension(), ignored -> new HashMap<>());
        final UUID playerId = player.getUUID();
        final PresenceState state = states.get(playerId);
        final BlockPos currentPos = player.blockPosition();

        // A new player, or a call with a different profile id, starts fresh with the current spot
        // as anchor. That first call therefore never blocks.
        if (state == null || state.profileId != profile.profileId()) {
            states.put(playerId, new PresenceState(currentPos, gameTime, profile.profileId(), false));
            return false;
        }

        final double distanceToAnchorSqr = state.anchor.distSqr(currentPos);

        if (state.blocked) {
            // Distances are compared squared. With resetDistance 10, the player must be more than
            // 100 squared blocks from the anchor to clear the block.
            if (distanceToAnchorSqr > profile.resetDistance() * profile.resetDistance()) {
                states.put(playerId, new PresenceState(currentPos, gameTime, profile.profileId(), false));
                return false;
            }

            return true;
        }

        if (distanceToAnchorSqr > profile.stationaryRadius() * profile.stationaryRadius()) {
            states.put(playerId, new PresenceState(currentPos, gameTime, profile.profileId(), false));
            return false;
        }

        // Example: with startTime 1000 and stationaryTimeTicks 600, a call at gameTime 1600 or
        // later, still inside the radius, sets the block. The original anchor and start time are
        // kept.
        if (gameTime - state.startTime >= profile.stationaryTimeTicks()) {
            states.put(playerId, new PresenceState(state.anchor, state.startTime, profile.profileId(), true));
            return true;
        }

        return false;
    }

    /**
     * Drops every player's state for one dimension, so later calls start those players fresh.
     */
    public void clearLevel(final ResourceKey<Level> levelKey) {
        this.statesByLevel.remove(levelKey);
    }

    public record PresenceProfile(int profileId, int stationaryRadius, int resetDistance, long stationaryTimeTicks) {
    }

    private record PresenceState(BlockPos anchor, long startTime, int profileId, boolean blocked) {
    }
}
