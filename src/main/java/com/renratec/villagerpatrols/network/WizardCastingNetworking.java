/*
 * Records whether a wizard mob is casting and mirrors that to clients. The flag lives in the mob's
 * persistent data. setCastingActive writes it and broadcasts only when it changes. onStartTracking
 * sends it to a newly tracking player only when it is true, and clients pass the payload to
 * WizardCastingClientState.
 */
package com.renratec.villagerpatrols.network;

import com.renratec.villagerpatrols.client.WizardCastingClientState;
import com.renratec.villagerpatrols.entity.FemaleWizardEntity;
import com.renratec.villagerpatrols.entity.MaleWizardEntity;
import com.renratec.villagerpatrols.entity.WizardEntitySupport;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Mob;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public final class WizardCastingNetworking {
    private static final String TAG_WIZARD_CASTING_ACTIVE = "villagerpatrols_wizard_casting_active";

    private WizardCastingNetworking() {
    }

    /**
     * Unlike the miner helper, nothing is set on the entity object; only the stored flag and the
     * packet change. A missing flag reads as false, so a first call with false sends nothing.
     */
    public static void setCastingActive(Mob mob, boolean casting) {
        if (!isWizard(mob)) {
            return;
        }

        boolean changed = mob.getPersistentData().getBoolean(TAG_WIZARD_CASTING_ACTIVE) != casting;
        mob.getPersistentData().putBoolean(TAG_WIZARD_CASTING_ACTIVE, casting);
        if (!changed) {
            return;
        }

        PacketDistributor.sendToPlayersTrackingEntity(mob, new ClientboundWizardCastingPayload(mob.getId(), casting));
    }

    public static void onStartTracking(PlayerEvent.StartTracking event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        if (!(event.getTarget() instanceof Mob mob) || !isWizard(mob)) {
            return;
        }

        // A true flag is sent as a literal true; a false flag is never sent on tracking.
        boolean casting = mob.getPersistentData().getBoolean(TAG_WIZARD_CASTING_ACTIVE);
        if (!casting) {
            return;
        }

        PacketDistributor.sendToPlayer(player, new ClientboundWizardCastingPayload(mob.getId(), true));
    }

    public static void handleClientboundWizardCasting(ClientboundWizardCastingPayload payload, IPayloadContext context) {
        WizardCastingClientState.handlePayload(payload);
    }

    /**
     * Accepts the two wizard entity classes, plus any mob that
     * WizardEntitySupport.isExternalWizardVillager accepts.
     */
    private static boolean isWizard(Mob mob) {
        return mob instanceof MaleWizardEntity
                || mob instanceof FemaleWizardEntity
                || WizardEntitySupport.isExternalWizardVillager(mob);
    }
}
