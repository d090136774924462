package com.renratec.villagerpatrols;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.renratec.villagerpatrols.network.ClientboundLutePlaybackPayload;
import com.renratec.villagerpatrols.network.ClientboundMinerMiningPayload;
import com.renratec.villagerpatrols.network.ClientboundOpenWardScreenPayload;
import com.renratec.villagerpatrols.network.ClientboundPrisonerRestrainedPayload;
import com.renratec.villagerpatrols.network.ClientboundWizardCastingPayload;
import com.renratec.villagerpatrols.network.ServerboundWardSettingsActionPayload;
import com.renratec.villagerpatrols.network.ServerboundWardSettingsActionPayload.Action;
import io.netty.buffer.Unpooled;
import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import org.junit.jupiter.api.Test;

/** The six payloads encoded and decoded through their own STREAM_CODECs. */
class PayloadCodecTest {
    static RegistryFriendlyByteBuf buffer() {
        return new RegistryFriendlyByteBuf(Unpooled.buffer(), RegistryAccess.EMPTY);
    }

    static <T> T roundTrip(StreamCodec<RegistryFriendlyByteBuf, T> codec, T value) {
        RegistryFriendlyByteBuf buf = buffer();
        codec.encode(buf, value);
        T decoded = codec.decode(buf);
        assertEquals(0, buf.readableBytes(), "every written byte is read: " + value);
        return decoded;
    }

    @Test
    void payloadsRoundTripThroughTheirOwnCodecs() {
        BlockPos pos = new BlockPos(-1200, -40, 30000);
        for (ClientboundLutePlaybackPayload p : new ClientboundLutePlaybackPayload[] {
                new ClientboundLutePlaybackPayload(300, true, 7, 70000), new ClientboundLutePlaybackPayload(1, false, 0, 2)}) {
            assertEquals(p, roundTrip(ClientboundLutePlaybackPayload.STREAM_CODEC, p));
        }
        assertEquals(new ClientboundMinerMiningPayload(4096, true), roundTrip(ClientboundMinerMiningPayload.STREAM_CODEC, new ClientboundMinerMiningPayload(4096, true)));
        assertEquals(new ClientboundPrisonerRestrainedPayload(5, true), roundTrip(ClientboundPrisonerRestrainedPayload.STREAM_CODEC, new ClientboundPrisonerRestrainedPayload(5, true)));
        assertEquals(new ClientboundWizardCastingPayload(77, true), roundTrip(ClientboundWizardCastingPayload.STREAM_CODEC, new ClientboundWizardCastingPayload(77, true)));
        for (boolean[] flags : new boolean[][] {{true, false, true}, {false, true, false}}) {
            ClientboundOpenWardScreenPayload p = new ClientboundOpenWardScreenPayload(pos, flags[0], flags[1], flags[2]);
            assertEquals(p, roundTrip(ClientboundOpenWardScreenPayload.STREAM_CODEC, p));
        }
        for (Action action : Action.values()) {
            ServerboundWardSettingsActionPayload p = new ServerboundWardSettingsActionPayload(pos, action, action.ordinal() % 2 == 0);
            assertEquals(p, roundTrip(ServerboundWardSettingsActionPayload.STREAM_CODEC, p));
        }
    }

    @Test
    void unknownWardActionIdDecodesAsSetMuted() {
        RegistryFriendlyByteBuf buf = buffer();
        BlockPos.STREAM_CODEC.encode(buf, BlockPos.ZERO);
        buf.writeVarInt(Action.values().length);
        buf.writeBoolean(true);
        assertEquals(new ServerboundWardSettingsActionPayload(BlockPos.ZERO, Action.SET_MUTED, true),
                ServerboundWardSettingsActionPayload.STREAM_CODEC.decode(buf));
    }
}
