// Stand-in for Minecraft 1.21.1's net.minecraft.world.level.material.FlowingFluid, written for this project; not the game's code.
package net.minecraft.world.level.material;

/** A fluid with a source and a flowing form (no flow is simulated). */
public class FlowingFluid extends Fluid {
    private final boolean source;
    private FlowingFluid other;

    FlowingFluid(boolean source) {
        this.source = source;
    }

    void pair(FlowingFluid other) {
        this.other = other;
    }

    public Fluid getSource() {
        return source ? this : other;
    }

    public FluidState getSource(boolean falling) {
        return getSource().defaultFluidState();
    }
}
