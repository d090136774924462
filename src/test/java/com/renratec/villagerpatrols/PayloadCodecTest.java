/*
 * Hand-encodes a ward settings action payload whose action id is one past the last enum constant.
 * It then checks that the codec decodes this as SET_MUTED, with the position and the boolean
 * unchanged.
 */
package com.renratec.villagerpatrols;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.renratec.villagerpatrols.network.ServerboundWardSettingsActionPayload;
import com.renratec.villagerpatrols.network.ServerboundWardSettingsActionPayload.Action;
import io.netty.buffer.Unpooled;
import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.network.RegistryFriendlyByteBuf;
import org.junit.jupiter.api.Test;

/** The ward action payload's codec: an unknown action id. */
class PayloadCodecTest {
    @Test
    void unknownWardActionIdDecodesAsSetMuted() {
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer(), RegistryAccess.EMPTY);
        // The fields are written in the order the codec reads them: the position, the action id as
        // a varint, then the boolean.
        BlockPos.STREAM_CODEC.encode(buf, BlockPos.ZERO);
        // values().length is one more than the highest ordinal; with three constants, for example,
        // the id written is 3.
        buf.writeVarInt(Action.values().length);
        buf.writeBoolean(true);
        assertEquals(new ServerboundWardSettingsActionPayload(BlockPos.ZERO, Action.SET_MUTED, true),
                ServerboundWardSettingsActionPayload.STREAM_CODEC.decode(buf));
    }
}
