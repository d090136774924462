/*
 * Records, per server, the tick at which a session of active players began. The two checks report
 * whether their configured initial delays are still running from that tick. update must run
 * regularly so the change from no living non-spectator players to at least one is noticed. The two
 * checks differ only in which config value they read.
 */
package com.renratec.villagerpatrols.spawn;

import com.renratec.villagerpatrols.Config;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public final class SessionSpawnDelayManager {
    /**
     * Weak keys let the state of a server that is no longer referenced be collected without
     * explicit cleanup.
     */
    private static final Map<MinecraftServer, SessionState> STATE_BY_SERVER = new WeakHashMap<>();

    private SessionSpawnDelayManager() {
    }

    public static void update(final MinecraftServer server) {
        final SessionState state = STATE_BY_SERVER.computeIfAbsent(server, SessionState::new);
        final boolean hasActivePlayers = hasActivePlayers(server);

        // Only the change from no active players to some resets the start. A player joining while
        // others are already active does not restart the delay.
        if (!state.hadActivePlayers && hasActivePlayers) {
            state.activeSessionStartTick = server.getTickCount();
        }

        state.hadActivePlayers = hasActivePlayers;
    }

    public static boolean isSpawnDelayActive(final MinecraftServer server) {
        return isDelayActive(server, Config.initialSpawnDelayTicks());
    }

    public static boolean isWorldEventAndSkirmishDelayActive(final MinecraftServer server) {
        return isDelayActive(server, Config.initialWorldEventAndSkirmishDelayTicks());
    }

    private static boolean isDelayActive(final MinecraftServer server, final int delayTicks) {
        // A zero or negative configured delay turns the check off.
        if (delayTicks <= 0) {
            return false;
        }

        final SessionState state = STATE_BY_SERVER.computeIfAbsent(server, SessionState::new);
        // Example: with start tick 1000 and delay 200, tick 1150 gives 150, which is under 200, so
        // the delay is active. From tick 1200 on it is not. If no state exists yet, one is created
        // here, so the delay counts from this call.
        return server.getTickCount() - state.activeSessionStartTick < delayTicks;
    }

    private static boolean hasActivePlayers(final MinecraftServer server) {
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            if (player.isAlive() && !player.isSpectator()) {
                return true;
            }
        }

        return false;
    }

    private static final class SessionState {
        private int activeSessionStartTick;
        private boolean hadActivePlayers;

        /**
         * A new state counts from the current tick. hadActivePlayers starts false, so the first
         * update that sees players resets the start again.
         */
        private SessionState(final MinecraftServer server) {
            this.activeSessionStartTick = server.getTickCount();
        }
    }
}
