// Stand-in for Minecraft 1.21.1's net.minecraft.network.FriendlyByteBuf, written for this project; not the game's code.
package net.minecraft.network;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.DuplicatedByteBuf;

/**
 * A ByteBuf over another one's bytes (netty's DuplicatedByteBuf: same memory, own read and write indices, grows
 * the source when written past its capacity), plus Minecraft's helpers.
 */
@SuppressWarnings("deprecation")
public class FriendlyByteBuf extends DuplicatedByteBuf {
    public FriendlyByteBuf(ByteBuf source) {
        super(source);
    }

    public FriendlyByteBuf writeVarInt(int value) {
        VarInt.write(this, value);
        return this;
    }
}
