// Stand-in for Minecraft 1.21.1's net.minecraft.client.renderer.LightTexture, written for this project; not the game's code.
package net.minecraft.client.renderer;

public class LightTexture {
    public static final int FULL_BRIGHT = pack(15, 15);
    public static final int FULL_SKY = pack(0, 15);
    public static final int FULL_BLOCK = pack(15, 0);

    public static int pack(int blockLight, int skyLight) {
        return blockLight << 4 | skyLight << 20;
    }

    public static int block(int packedLight) {
        return (packedLight & 0xFFFF) >> 4;
    }
}
