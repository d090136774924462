// Stand-in for Minecraft 1.21.1's net.minecraft.world.entity.animal.camel.Camel, written for this project; not the game's code.
package net.minecraft.world.entity.animal.camel;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.animal.horse.AbstractHorse;
import net.minecraft.world.level.Level;

/**
 * An idle camel (no rider, no leash, not moving on a path) now and then sits down for 200-400 ticks; sitting down or
 * standing up takes 40 ticks (the pose transition), and a sitting camel does not walk.
 */
public class Camel extends AbstractHorse {
    private static final int POSE_TRANSITION_TICKS = 40;
    private boolean sitting;
    private long poseChangeTick = -POSE_TRANSITION_TICKS;
    private int sitTicksLeft;

    public Camel(EntityType<? extends Camel> entityType, Level level) {
        super(entityType, level);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return createBaseHorseAttributes()
                .add(Attributes.MAX_HEALTH, 32.0)
                .add(Attributes.MOVEMENT_SPEED, 0.09)
                .add(Attributes.JUMP_STRENGTH, 0.42);
    }

    public boolean isCamelSitting() {
        return sitting;
    }

    public boolean isInPoseTransition() {
        return this.level().getGameTime() - poseChangeTick < POSE_TRANSITION_TICKS;
    }

    public void sitDown() {
        if (!sitting) {
            sitting = true;
            poseChangeTick = this.level().getGameTime();
            this.getNavigation().stop();
        }
    }

    public void standUp() {
        if (sitting) {
            sitting = false;
            poseChangeTick = this.level().getGameTime();
        }
    }

    public void standUpInstantly() {
        sitting = false;
        sitTicksLeft = 0;
        poseChangeTick = this.level().getGameTime() - POSE_TRANSITION_TICKS;
    }

    @Override
    protected void customServerAiStep() {
        super.customServerAiStep();
        if (sitting) {
            this.getNavigation().stop();
            if (--sitTicksLeft <= 0 || this.isVehicle()) {
                standUp();
            }
        } else if (!this.isVehicle() && !this.isLeashed() && this.getNavigation().isDone() && !isInPoseTransition()
                && this.getRandom().nextInt(1000) == 0) {
            sitTicksLeft = 200 + this.getRandom().nextInt(201);
            sitDown();
        }
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        // The game's Camel saves its last pose-change tick instead of a sitting flag. Here that
        // tick is not saved, so a loaded sitter restarts with 200 ticks and no pose transition.
        tag.putBoolean("Sitting", sitting);
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        sitting = tag.getBoolean("Sitting");
        sitTicksLeft = sitting ? 200 : 0;
    }
}
