// Stand-in for Minecraft 1.21.1's net.minecraft.world.level.material.FluidState, written for this project; not the game's code.
package net.minecraft.world.level.material;

import net.minecraft.tags.TagKey;

/**
 * Not a StateHolder here, unlike Minecraft, so it carries no property values.
 */
public final class FluidState {
    private final Fluid fluid;
    private final boolean source;

    FluidState(Fluid fluid, boolean source) {
        this.fluid = fluid;
        this.source = source;
    }

    public boolean isEmpty() {
        return fluid == Fluids.EMPTY;
    }

    public boolean is(TagKey<Fluid> tag) {
        return fluid.is(tag);
    }

    public boolean isSourceOfType(Fluid other) {
        return source && fluid == other;
    }

    @Override
    public String toString() {
        return "FluidState{" + Fluids.getKey(fluid) + (source ? ", source" : "") + "}";
    }
}
