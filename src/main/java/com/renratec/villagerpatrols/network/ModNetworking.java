/*
 * Takes the payload registration event and registers five client-bound payloads and one
 * server-bound payload. Each registration joins the payload's type, its stream codec and the
 * handler method that runs on the receiving side.
 */
package com.renratec.villagerpatrols.network;

import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

/**
 * Registers every payload with its handler. Senders use PacketDistributor directly.
 */
public final class ModNetworking {
    private ModNetworking() {
    }

    public static void register(RegisterPayloadHandlersEvent event) {
        // Every payload below is registered under this one registrar and so shares its version
        // string "1".
        PayloadRegistrar registrar = event.registrar("1");
        registrar.playToClient(ClientboundLutePlaybackPayload.TYPE, ClientboundLutePlaybackPayload.STREAM_CODEC,
                LutePlaybackNetworking::handleClientboundLutePlayback);
        registrar.playToClient(ClientboundMinerMiningPayload.TYPE, ClientboundMinerMiningPayload.STREAM_CODEC,
                MinerPoseNetworking::handleClientboundMinerMining);
        registrar.playToClient(ClientboundPrisonerRestrainedPayload.TYPE, ClientboundPrisonerRestrainedPayload.STREAM_CODEC,
                PrisonerPoseNetworking::handleClientboundPrisonerRestrained);
        registrar.playToClient(ClientboundWizardCastingPayload.TYPE, ClientboundWizardCastingPayload.STREAM_CODEC,
                WizardCastingNetworking::handleClientboundWizardCasting);
        // This is the only exchange that goes both ways: the ward screen is opened on the client,
        // and the single server-bound payload below is its counterpart. WardNetworking holds the
        // handlers for both directions.
        registrar.playToClient(ClientboundOpenWardScreenPayload.TYPE, ClientboundOpenWardScreenPayload.STREAM_CODEC,
                WardNetworking::handleClientboundOpenWardScreen);
        registrar.playToServer(ServerboundWardSettingsActionPayload.TYPE, ServerboundWardSettingsActionPayload.STREAM_CODEC,
                WardNetworking::handleServerboundSettingsAction);
    }
}
