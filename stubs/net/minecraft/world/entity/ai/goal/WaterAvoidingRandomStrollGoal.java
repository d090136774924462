// Stand-in for Minecraft 1.21.1's net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal, written for this project; not the game's code.
package net.minecraft.world.entity.ai.goal;

import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.phys.Vec3;

/** A random stroll that never picks a spot in water. */
public class WaterAvoidingRandomStrollGoal extends RandomStrollGoal {
    /**
     * Unlike the game's goal, which uses probability to choose a land position through
     * LandRandomPos, this stub never reads it.
     */
    public static final float PROBABILITY = 0.001F;
    protected final float probability;

    public WaterAvoidingRandomStrollGoal(PathfinderMob mob, double speedModifier) {
        this(mob, speedModifier, PROBABILITY);
    }

    public WaterAvoidingRandomStrollGoal(PathfinderMob mob, double speedModifier, float probability) {
        super(mob, speedModifier);
        this.probability = probability;
    }

    @Nullable
    @Override
    protected Vec3 getPosition() {
        // The stub instead retries the parent's pick up to ten times and rejects any spot with
        // water in it or just below it.
        for (int attempt = 0; attempt < 10; attempt++) {
            Vec3 pos = super.getPosition();
            if (pos != null && !mob.level().getFluidState(BlockPos.containing(pos.x, pos.y, pos.z)).is(FluidTags.WATER)
                    && !mob.level().getFluidState(BlockPos.containing(pos.x, pos.y - 1.0D, pos.z)).is(FluidTags.WATER)) {
                return pos;
            }
        }
        return null;
    }
}
