// Stand-in for Minecraft 1.21.1's net.minecraft.world.level.block.SoundType, written for this project; not the game's code.
package net.minecraft.world.level.block;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;

public class SoundType {
    public static final SoundType STONE = of("stone");
    public static final SoundType GRAVEL = of("gravel");
    public static final SoundType GRASS = of("grass");
    public static final SoundType WOOD = of("wood");
    public static final SoundType WOOL = of("wool");
    public static final SoundType GLASS = of("glass");
    public static final SoundType LANTERN = of("lantern");
    public static final SoundType DEEPSLATE = of("deepslate");
    public static final SoundType TUFF = of("tuff");

    public final float volume;
    public final float pitch;
    private final SoundEvent hitSound;

    /**
     * Keeps only volume, pitch and hitSound and drops the break, step, place and fall sounds,
     * while vanilla stores all five and has a getter for each.
     */
    public SoundType(float volume, float pitch, SoundEvent breakSound, SoundEvent stepSound, SoundEvent placeSound, SoundEvent hitSound, SoundEvent fallSound) {
        this.volume = volume;
        this.pitch = pitch;
        this.hitSound = hitSound;
    }

    private static SoundType of(String material) {
        return new SoundType(1.0F, 1.0F, sound(material, "break"), sound(material, "step"), sound(material, "place"), sound(material, "hit"), sound(material, "fall"));
    }

    private static SoundEvent sound(String material, String action) {
        return SoundEvent.createVariableRangeEvent(ResourceLocation.withDefaultNamespace("block." + material + "." + action));
    }

    public float getPitch() {
        return pitch;
    }

    public SoundEvent getHitSound() {
        return hitSound;
    }
}
