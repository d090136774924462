// Stand-in for Minecraft 1.21.1's net.minecraft.world.effect.MobEffectInstance, written for this project; not the game's code.
package net.minecraft.world.effect;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;

public class MobEffectInstance implements Comparable<MobEffectInstance> {
    public static final int INFINITE_DURATION = -1;

    private final Holder<MobEffect> effect;
    private int duration;
    private int amplifier;
    private boolean ambient;
    private boolean visible;
    private boolean showIcon;

    public MobEffectInstance(Holder<MobEffect> effect, int duration) {
        this(effect, duration, 0);
    }

    public MobEffectInstance(Holder<MobEffect> effect, int duration, int amplifier) {
        this(effect, duration, amplifier, false, true);
    }

    public MobEffectInstance(Holder<MobEffect> effect, int duration, int amplifier, boolean ambient, boolean visible) {
        this(effect, duration, amplifier, ambient, visible, visible);
    }

    public MobEffectInstance(Holder<MobEffect> effect, int duration, int amplifier, boolean ambient, boolean visible, boolean showIcon) {
        this.effect = effect;
        this.duration = duration;
        this.amplifier = Math.max(0, Math.min(255, amplifier));
        this.ambient = ambient;
        this.visible = visible;
        this.showIcon = showIcon;
    }

    public MobEffectInstance(MobEffectInstance other) {
        this(other.effect, other.duration, other.amplifier, other.ambient, other.visible, other.showIcon);
    }

    public Holder<MobEffect> getEffect() {
        return effect;
    }

    public int getDuration() {
        return duration;
    }

    public int getAmplifier() {
        return amplifier;
    }

    public boolean isInfiniteDuration() {
        return duration == INFINITE_DURATION;
    }

    /** Takes over a stronger or longer instance of the same effect; returns true if anything changed. */
    public boolean update(MobEffectInstance other) {
        boolean changed = false;
        // A stronger instance replaces the duration outright. The game's class keeps the weaker,
        // longer one as a hidden effect that resumes when the stronger one ends.
        if (other.amplifier > amplifier) {
            amplifier = other.amplifier;
            duration = other.duration;
            changed = true;
        } else if (other.amplifier == amplifier && (other.isInfiniteDuration() || (!isInfiniteDuration() && other.duration > duration))) {
            duration = other.duration;
            changed = true;
        }
        if (other.ambient != ambient || other.visible != visible || other.showIcon != showIcon) {
            ambient = other.ambient;
            visible = other.visible;
            showIcon = other.showIcon;
            changed = true;
        }
        return changed;
    }

    /** One tick of the effect on the entity; returns false once it has run out. */
    public boolean tick(LivingEntity entity, Runnable onExpirationRunnable) {
        // onExpirationRunnable is never run here. The game's class runs it when a hidden effect
        // takes over.
        if (isInfiniteDuration() || duration > 0) {
            if (effect.value().shouldApplyEffectTickThisTick(isInfiniteDuration() ? entity.tickCount : duration, amplifier)
                    && !effect.value().applyEffectTick(entity, amplifier)) {
                // A false tick result only returns false here. The game's class also removes the
                // effect from the entity.
                return false;
            }
            if (!isInfiniteDuration()) {
                duration--;
            }
            return isInfiniteDuration() || duration > 0;
        }
        return false;
    }

    public String getDescriptionId() {
        return "effect." + effect.unwrapKey().map(k -> k.location().toString()).orElse("minecraft:unknown").replace(':', '.');
    }

    public Tag save() {
        CompoundTag tag = new CompoundTag();
        tag.putString("id", effect.unwrapKey().map(k -> k.location().toString()).orElse("minecraft:unknown"));
        tag.putByte("amplifier", (byte) amplifier);
        tag.putInt("duration", duration);
        tag.putBoolean("ambient", ambient);
        tag.putBoolean("show_particles", visible);
        tag.putBoolean("show_icon", showIcon);
        return tag;
    }

    public static MobEffectInstance load(CompoundTag tag) {
        ResourceLocation id = ResourceLocation.tryParse(tag.getString("id"));
        if (id == null) {
            return null;
        }
        return BuiltInRegistries.MOB_EFFECT.getHolder(id)
                .map(holder -> new MobEffectInstance(holder, tag.getInt("duration"), tag.getByte("amplifier"),
                        tag.getBoolean("ambient"), tag.getBoolean("show_particles"), tag.getBoolean("show_icon")))
                .orElse(null);
    }

    @Override
    public int compareTo(MobEffectInstance other) {
        // This orders by duration alone. The game's comparison also weighs ambient, infinite
        // duration and the effect's color.
        return Integer.compare(duration, other.duration);
    }

    @Override
    public String toString() {
        return getDescriptionId() + " x " + (amplifier + 1) + ", Duration: " + duration;
    }
}
