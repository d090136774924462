// Stand-in for Minecraft 1.21.1's net.minecraft.world.level.material.Fluids, written for this project; not the game's code.
package net.minecraft.world.level.material;

import java.util.IdentityHashMap;
import java.util.Map;
import javax.annotation.Nullable;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.DataFiles;

public class Fluids {
    /**
     * Ids live only in this map, while Minecraft registers fluids in its built-in fluid registry.
     */
    private static final Map<Fluid, ResourceLocation> IDS = new IdentityHashMap<>();
    public static final Fluid EMPTY = register("empty", new Fluid());
    public static final FlowingFluid FLOWING_WATER = register("flowing_water", new FlowingFluid(false));
    public static final FlowingFluid WATER = register("water", new FlowingFluid(true));
    public static final FlowingFluid FLOWING_LAVA = register("flowing_lava", new FlowingFluid(false));
    public static final FlowingFluid LAVA = register("lava", new FlowingFluid(true));

    static {
        WATER.pair(FLOWING_WATER);
        FLOWING_WATER.pair(WATER);
        LAVA.pair(FLOWING_LAVA);
        FLOWING_LAVA.pair(LAVA);
        DataFiles.addBuiltIn("fluid", ResourceLocation.withDefaultNamespace("water"), IDS.get(WATER), IDS.get(FLOWING_WATER));
        DataFiles.addBuiltIn("fluid", ResourceLocation.withDefaultNamespace("lava"), IDS.get(LAVA), IDS.get(FLOWING_LAVA));
    }

    private static <T extends Fluid> T register(String name, T fluid) {
        IDS.put(fluid, ResourceLocation.withDefaultNamespace(name));
        return fluid;
    }

    @Nullable
    static ResourceLocation getKey(Fluid fluid) {
        return IDS.get(fluid);
    }
}
