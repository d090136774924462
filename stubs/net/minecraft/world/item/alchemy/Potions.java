// Stand-in for Minecraft 1.21.1's net.minecraft.world.item.alchemy.Potions, written for this project; not the game's code.
package net.minecraft.world.item.alchemy;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import net.minecraft.core.Holder;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;

public class Potions {
    private static final Map<String, Holder<Potion>> BY_NAME = new LinkedHashMap<>();

    public static final Holder<Potion> HEALING = register(new Potion("healing", new MobEffectInstance(MobEffects.HEAL, 1)));
    public static final Holder<Potion> HARMING = register(new Potion("harming", new MobEffectInstance(MobEffects.HARM, 1)));

    private static Holder<Potion> register(Potion potion) {
        Holder<Potion> holder = Holder.direct(potion);
        BY_NAME.put(potion.getName(), holder);
        return holder;
    }

    /** Looks a potion up by its save name ("healing" or "minecraft:healing"); the stand-in has no potion registry. */
    public static Optional<Holder<Potion>> byName(String name) {
        return Optional.ofNullable(BY_NAME.get(name.startsWith("minecraft:") ? name.substring(10) : name));
    }
}
