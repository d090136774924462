// Stand-in for NeoForge 21.1's net.neoforged.neoforge.event.entity.living.LivingChangeTargetEvent, written for this project; not NeoForge's code.
package net.neoforged.neoforge.event.entity.living;

import javax.annotation.Nullable;

import net.minecraft.world.entity.LivingEntity;
import net.neoforged.bus.api.ICancellableEvent;

public class LivingChangeTargetEvent extends LivingEvent implements ICancellableEvent {
    private final ILivingTargetType targetType;
    @Nullable
    private LivingEntity newTarget;

    /**
     * Unlike NeoForge, neither targetType nor the original target can be read back; NeoForge
     * offers getTargetType and getOriginalAboutToBeSetTarget.
     */
    public LivingChangeTargetEvent(LivingEntity livingEntity, @Nullable LivingEntity originalTarget, ILivingTargetType targetType) {
        super(livingEntity);
        this.newTarget = originalTarget;
        this.targetType = targetType;
    }

    @Nullable
    public LivingEntity getNewAboutToBeSetTarget() {
        return newTarget;
    }

    public void setNewAboutToBeSetTarget(@Nullable LivingEntity target) {
        this.newTarget = target;
    }

    public interface ILivingTargetType {
    }

    public enum LivingTargetType implements ILivingTargetType {
        MOB_TARGET,
        BEHAVIOR_TARGET
    }
}
