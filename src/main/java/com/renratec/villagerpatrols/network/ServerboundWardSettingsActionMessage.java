/*
 * A client-to-server request to change one ward setting at pos: the Action picks which setting,
 * and value gives the new flag. The action crosses the wire as its ordinal, and all handling is
 * passed to WardNetworking.handleServerboundSettingsAction.
 */
package com.renratec.villagerpatrols.network;

import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

public record ServerboundWardSettingsActionMessage(BlockPos pos, Action action, boolean value) {
    public static void encode(ServerboundWardSettingsActionMessage message, FriendlyByteBuf buffer) {
        buffer.m_130064_(message.pos);
        // The ordinal is the wire id, so reordering or inserting Action constants changes which
        // action each id decodes to.
        buffer.m_130130_(message.action.ordinal());
        buffer.writeBoolean(message.value);
    }

    public static ServerboundWardSettingsActionMessage decode(FriendlyByteBuf buffer) {
        return new ServerboundWardSettingsActionMessage(
                buffer.m_130135_(),
                Action.fromId(buffer.m_130242_()),
                buffer.readBoolean()
        );
    }

    public static void handle(ServerboundWardSettingsActionMessage message, Supplier<NetworkEvent.Context> contextSupplier) {
        WardNetworking.handleServerboundSettingsAction(message, contextSupplier);
    }

    public enum Action {
        SET_MUTED,
        SET_SHOW_CRYSTAL,
        SET_SHOW_PARTICLES,
        REMOVE_MOBS;

        private static Action fromId(int id) {
            Action[] values = Action.values();
            // Out-of-range ids (negative, or 4 and above) fall back to SET_MUTED instead of
            // throwing; for example, id 7 arrives as SET_MUTED with the sent value.
            return id >= 0 && id < values.length ? values[id] : SET_MUTED;
        }
    }
}
