/*
 * Client-to-server request to change one toggle on the ward banner at pos, or to trigger mob
 * removal. value holds the new toggle state, and the REMOVE_MOBS branch in WardNetworking does not
 * read it.
 */
package com.renratec.villagerpatrols.network;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record ServerboundWardSettingsActionPayload(BlockPos pos, Action action, boolean value)
        implements CustomPacketPayload {
    /**
     * Each action travels as its ordinal, so reordering or inserting constants changes what
     * existing ids mean; new constants belong at the end.
     */
    public enum Action {
        SET_MUTED,
        SET_SHOW_CRYSTAL,
        SET_SHOW_PARTICLES,
        REMOVE_MOBS;

        /**
         * Any id outside 0 to values.length - 1 decodes as SET_MUTED. For example, 7 becomes
         * SET_MUTED instead of failing.
         */
        private static Action fromId(int id) {
            Action[] values = values();
            return id >= 0 && id < values.length ? values[id] : SET_MUTED;
        }
    }

    public static final Type<ServerboundWardSettingsActionPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("villagerpatrols", "ward_settings_action")
    );

    public static final StreamCodec<RegistryFriendlyByteBuf, ServerboundWardSettingsActionPayload> STREAM_CODEC =
            StreamCodec.composite(
                    BlockPos.STREAM_CODEC, ServerboundWardSettingsActionPayload::pos,
                    ByteBufCodecs.VAR_INT, payload -> payload.action().ordinal(),
                    ByteBufCodecs.BOOL, ServerboundWardSettingsActionPayload::value,
                    (pos, actionId, enabled) -> new ServerboundWardSettingsActionPayload(pos, Action.fromId(actionId), enabled)
            );

    @Override
    public Type<ServerboundWardSettingsActionPayload> type() {
        return TYPE;
    }
}
