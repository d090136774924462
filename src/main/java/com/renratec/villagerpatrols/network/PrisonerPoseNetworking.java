/*
 * Sends prisoner restraint state to clients. syncPrisonerState broadcasts whatever value it is
 * given to all players tracking the prisoner. onStartTracking reads the restraint flag from
 * persistent data and tells a newly tracking player only when that flag is true. The flag is read
 * here but written elsewhere, and the client handler forwards payloads to PrisonerPoseClientState.
 */
package com.renratec.villagerpatrols.network;

import com.renratec.villagerpatrols.client.PrisonerPoseClientState;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Mob;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public final class PrisonerPoseNetworking {
    private static final String TAG_GROUP_TYPE = "villagerpatrols_group_type";
    private static final String TAG_GROUP_ROLE = "villagerpatrols_group_role";

    private PrisonerPoseNetworking() {
    }

    /**
     * Unlike the miner and wizard helpers, this neither stores the value nor compares it with the
     * previous one, so every call for a prisoner sends a packet.
     */
    public static void syncPrisonerState(Mob prisoner, boolean restrained) {
        if (!isPrisoner(prisoner)) {
            return;
        }

        PacketDistributor.sendToPlayersTrackingEntity(
                prisoner,
                new ClientboundPrisonerRestrainedPayload(prisoner.getId(), restrained)
        );
    }

    public static void onStartTracking(PlayerEvent.StartTracking event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        if (!(event.getTarget() instanceof Mob mob) || !isPrisoner(mob)) {
            return;
        }

        // This key is a literal rather than a constant, so it must match exactly whatever code
        // writes the restraint flag.
        boolean restrained = mob.getPersistentData().getBoolean(
                "villagerpatrols_prisoner_restrained"
        );
        if (!restrained) {
            return;
        }

        PacketDistributor.sendToPlayer(player, new ClientboundPrisonerRestrainedPayload(mob.getId(), true));
    }

    public static void handleClientboundPrisonerRestrained(
            ClientboundPrisonerRestrainedPayload payload,
            IPayloadContext context
    ) {
        PrisonerPoseClientState.handlePayload(payload);
    }

    /**
     * A mob is a prisoner only when both the group type and the role equal these exact strings.
     */
    private static boolean isPrisoner(Mob mob) {
        return "evil_knight_prisoners_world_event"
                .equals(mob.getPersistentData().getString(TAG_GROUP_TYPE))
                && "evil_knight_prisoner_prisoner"
                .equals(mob.getPersistentData().getString(TAG_GROUP_ROLE));
    }
}
