// Stand-in for Minecraft 1.21.1's net.minecraft.world.entity.npc.VillagerType, written for this project; not the game's code.
package net.minecraft.world.entity.npc;

/**
 * Vanilla also maps biomes to types through byBiome; nothing here does.
 */
public final class VillagerType {
    public static final VillagerType DESERT = new VillagerType("desert");
    public static final VillagerType JUNGLE = new VillagerType("jungle");
    public static final VillagerType PLAINS = new VillagerType("plains");
    public static final VillagerType SAVANNA = new VillagerType("savanna");
    public static final VillagerType SNOW = new VillagerType("snow");
    public static final VillagerType SWAMP = new VillagerType("swamp");
    public static final VillagerType TAIGA = new VillagerType("taiga");

    private final String name;

    public VillagerType(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
