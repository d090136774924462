// Stand-in for Minecraft 1.21.1's net.minecraft.world.level.material.Fluid, written for this project; not the game's code.
package net.minecraft.world.level.material;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.DataFiles;

public class Fluid {
    private FluidState defaultFluidState;

    protected Fluid() {
    }

    /**
     * There is one state per fluid here, while Minecraft's flowing fluids also vary by level and
     * falling.
     */
    public final FluidState defaultFluidState() {
        if (defaultFluidState == null) {
            defaultFluidState = new FluidState(this, this instanceof FlowingFluid flowing && flowing.getSource() == this);
        }
        return defaultFluidState;
    }

    public boolean is(TagKey<Fluid> tag) {
        ResourceLocation id = Fluids.getKey(this);
        return id != null && DataFiles.contains("fluid", tag.location(), id);
    }
}
