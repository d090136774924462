// Stand-in for Minecraft 1.21.1's net.minecraft.world.entity.ai.goal.RandomStrollGoal, written for this project; not the game's code.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;
import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;

/** About once per interval, walks to a random surface spot up to 10 blocks away. */
public class RandomStrollGoal extends Goal {
    public static final int DEFAULT_INTERVAL = 120;
    protected final PathfinderMob mob;
    protected double wantedX;
    protected double wantedY;
    protected double wantedZ;
    protected final double speedModifier;
    protected int interval;
    protected boolean forceTrigger;
    private final boolean checkNoActionTime;

    public RandomStrollGoal(PathfinderMob mob, double speedModifier) {
        this(mob, speedModifier, DEFAULT_INTERVAL);
    }

    public RandomStrollGoal(PathfinderMob mob, double speedModifier, int interval) {
        this(mob, speedModifier, interval, true);
    }

    public RandomStrollGoal(PathfinderMob mob, double speedModifier, int interval, boolean checkNoActionTime) {
        this.mob = mob;
        this.speedModifier = speedModifier;
        this.interval = interval;
        // checkNoActionTime is stored but never read in this stub. The game's goal uses it to stop
        // strolling once the mob's no-action time reaches 100.
        this.checkNoActionTime = checkNoActionTime;
        this.setFlags(EnumSet.of(Goal.Flag.MOVE));
    }

    @Override
    public boolean canUse() {
        if (mob.isVehicle()) {
            return false;
        }
        if (!forceTrigger && mob.getRandom().nextInt(interval) != 0) {
            return false;
        }
        Vec3 pos = getPosition();
        if (pos == null) {
            return false;
        }
        wantedX = pos.x;
        wantedY = pos.y;
        wantedZ = pos.z;
        forceTrigger = false;
        return true;
    }

    @Nullable
    protected Vec3 getPosition() {
        // The game picks the spot with DefaultRandomPos, which weighs candidates by path cost.
        // This stub takes any column within 10 blocks.
        int dx = mob.getRandom().nextInt(21) - 10;
        int dz = mob.getRandom().nextInt(21) - 10;
        BlockPos column = mob.blockPosition().offset(dx, 0, dz);
        BlockPos surface = mob.level().getHeightmapPos(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, column);
        if (Math.abs(surface.getY() - mob.getBlockY()) > 7) {
            return null;
        }
        return Vec3.atBottomCenterOf(surface);
    }

    @Override
    public boolean canContinueToUse() {
        return !mob.getNavigation().isDone() && !mob.isVehicle();
    }

    @Override
    public void start() {
        mob.getNavigation().moveTo(wantedX, wantedY, wantedZ, speedModifier);
    }

    @Override
    public void stop() {
        mob.getNavigation().stop();
    }
}
