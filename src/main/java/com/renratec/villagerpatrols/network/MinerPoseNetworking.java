/*
 * Keeps clients in step with whether a miner villager is mining. The server stores the flag in the
 * mob's persistent data, mirrors it onto the male or female villager entity, and broadcasts
 * changes to tracking players. onStartTracking covers players who arrive later, but it sends only
 * when the flag is true.
 */
package com.renratec.villagerpatrols.network;

import com.renratec.villagerpatrols.client.MinerPoseClientState;
import com.renratec.villagerpatrols.entity.FemaleVillagerEntity;
import com.renratec.villagerpatrols.entity.MaleVillagerEntity;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Mob;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public final class MinerPoseNetworking {
    /**
     * The group type and role keys identify miners; the third key stores the mining flag.
     */
    private static final String TAG_GROUP_TYPE = "villagerpatrols_group_type";
    private static final String TAG_GROUP_ROLE = "villagerpatrols_group_role";
    private static final String TAG_MINER_MINING_ACTIVE = "villagerpatrols_miner_mining_active";

    private MinerPoseNetworking() {
    }

    /**
     * Mobs that are not miners are ignored. The entity setter runs on every call, even when
     * nothing changed, but the packet goes out only on a change. For example, false then true
     * sends one packet, and a second true sends none.
     */
    public static void setMiningActive(Mob mob, boolean mining) {
        if (!isMiner(mob)) {
            return;
        }

        // The changed test must read the old value before the put below overwrites it. A missing
        // key reads as false, so a first call with true counts as a change and a first call with
        // false does not.
        boolean changed = mob.getPersistentData().getBoolean(TAG_MINER_MINING_ACTIVE) != mining;
        mob.getPersistentData().putBoolean(TAG_MINER_MINING_ACTIVE, mining);
        if (mob instanceof MaleVillagerEntity maleVillager) {
            maleVillager.setMinerMining(mining);
        } else if (mob instanceof FemaleVillagerEntity femaleVillager) {
            femaleVillager.setMinerMining(mining);
        }
        if (!changed) {
            return;
        }

        PacketDistributor.sendToPlayersTrackingEntity(mob, new ClientboundMinerMiningPayload(mob.getId(), mining));
    }

    /**
     * Packets go only to server players, and only for miners whose stored flag is true; the
     * payload always carries a literal true.
     */
    public static void onStartTracking(PlayerEvent.StartTracking event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        if (!(event.getTarget() instanceof Mob mob) || !isMiner(mob)) {
            return;
        }

        boolean mining = mob.getPersistentData().getBoolean(TAG_MINER_MINING_ACTIVE);
        if (!mining) {
            return;
        }

        PacketDistributor.sendToPlayer(player, new ClientboundMinerMiningPayload(mob.getId(), true));
    }

    public static void handleClientboundMinerMining(ClientboundMinerMiningPayload payload, IPayloadContext context) {
        MinerPoseClientState.handlePayload(payload);
    }

    /**
     * A mob is a miner only when both the group type and the role equal these exact strings.
     */
    private static boolean isMiner(Mob mob) {
        return "villager_miner_world_event".equals(mob.getPersistentData().getString(TAG_GROUP_TYPE))
                && "miner".equals(mob.getPersistentData().getString(TAG_GROUP_ROLE));
    }
}
