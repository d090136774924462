// Stand-in for Minecraft 1.21.1's net.minecraft.world.level.chunk.status.ChunkStatus, written for this project; not the game's code.
package net.minecraft.world.level.chunk.status;

/** The generation stages; the flat stand-in world has every chunk at FULL at once. */
public class ChunkStatus {
    public static final ChunkStatus EMPTY = new ChunkStatus("empty", 0);
    public static final ChunkStatus SURFACE = new ChunkStatus("surface", 1);
    public static final ChunkStatus FULL = new ChunkStatus("full", 2);

    private final String name;
    private final int index;

    private ChunkStatus(String name, int index) {
        this.name = name;
        this.index = index;
    }

    @Override
    public String toString() {
        return name;
    }
}
