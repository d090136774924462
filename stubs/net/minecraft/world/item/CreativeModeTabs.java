// Stand-in for Minecraft 1.21.1's net.minecraft.world.item.CreativeModeTabs, written for this project; not the game's code.
package net.minecraft.world.item;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public class CreativeModeTabs {
    public static final ResourceKey<CreativeModeTab> SPAWN_EGGS = ResourceKey.create(Registries.CREATIVE_MODE_TAB, ResourceLocation.withDefaultNamespace("spawn_eggs"));

    /** Registers the (otherwise empty) vanilla tab the mod adds its eggs to; the host calls this before the mod's tabs. */
    public static CreativeModeTab bootstrap(Registry<CreativeModeTab> registry) {
        return Registry.register(registry, SPAWN_EGGS.location(), CreativeModeTab.builder()
                .title(Component.translatable("itemGroup.spawnEggs"))
                .build());
    }
}
