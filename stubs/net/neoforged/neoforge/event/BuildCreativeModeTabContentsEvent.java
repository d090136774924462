// Stand-in for NeoForge 21.1's net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent, written for this project; not NeoForge's code.
package net.neoforged.neoforge.event;

import java.util.Collection;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

// Posted on the mod bus once per creative tab after the tab's own generator ran; entries shown in
// the tab itself go into parentEntries (pass the tab's display items), search-only ones are dropped.
public final class BuildCreativeModeTabContentsEvent extends Event implements IModBusEvent, CreativeModeTab.Output {
    private final ResourceKey<CreativeModeTab> tabKey;
    private final Collection<ItemStack> parentEntries;

    public BuildCreativeModeTabContentsEvent(CreativeModeTab tab, ResourceKey<CreativeModeTab> tabKey, CreativeModeTab.ItemDisplayParameters parameters, Collection<ItemStack> parentEntries) {
        this.tabKey = tabKey;
        this.parentEntries = parentEntries;
    }

    public ResourceKey<CreativeModeTab> getTabKey() {
        return tabKey;
    }

    @Override
    public void accept(ItemStack stack, CreativeModeTab.TabVisibility visibility) {
        if (stack.isEmpty()) {
            throw new IllegalArgumentException("Empty stack added to creative tab " + tabKey.location());
        }
        if (visibility == CreativeModeTab.TabVisibility.SEARCH_TAB_ONLY) {
            return;
        }
        for (ItemStack present : parentEntries) {
            if (ItemStack.isSameItemSameComponents(present, stack)) {
                throw new IllegalStateException("Accidentally adding the same item stack twice " + stack + " to creative tab " + tabKey.location());
            }
        }
        parentEntries.add(stack);
    }
}
