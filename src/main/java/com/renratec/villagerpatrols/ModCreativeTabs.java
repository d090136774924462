/*
 * Builds one creative-mode tab for the mod: its title comes from a translation key, its icon is
 * the lute, and its contents are the fixed list handed to displayItems. Every entry is read
 * through a ModItems holder, so those items must already be registered when the tab's suppliers
 * run.
 */
package com.renratec.villagerpatrols;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModCreativeTabs {
    public static final DeferredRegister<CreativeModeTab> CREATIVE_MODE_TABS =
            DeferredRegister.create(Registries.CREATIVE_MODE_TAB, "villagerpatrols");

    /**
     * Both the icon supplier and the displayItems lambda run lazily, when the game builds the tab,
     * not when this class loads, which is why calling get() on item holders here is allowed.
     */
    public static final DeferredHolder<CreativeModeTab, CreativeModeTab> FANTASY_FACTIONS = CREATIVE_MODE_TABS.register("fantasy_factions", () -> CreativeModeTab.builder()
            .title(Component.translatable("itemGroup.villagerpatrols.fantasy_factions"))
            .icon(() -> new ItemStack(ModItems.LUTE.get()))
            .displayItems((parameters, output) -> {
                // Entries appear in the tab in the order they are accepted: the lute, the banner
                // and the weapons first, then the spawn eggs, then the staff.
                output.accept(ModItems.LUTE.get());
                output.accept(ModItems.WARD_BANNER.get());
                output.accept(ModItems.KNIGHT_SWORD.get());
                output.accept(ModItems.KNIGHT_SHORT_SWORD.get());
                output.accept(ModItems.KNIGHT_LEADER_SWORD.get());
                output.accept(ModItems.EVIL_KNIGHT_SWORD.get());
                output.accept(ModItems.EVIL_KNIGHT_SHORT_SWORD.get());
                output.accept(ModItems.EVIL_KNIGHT_LEADER_SWORD.get());
                output.accept(ModItems.KNIGHT_MACE.get());
                output.accept(ModItems.EVIL_KNIGHT_MACE.get());
                output.accept(ModItems.KNIGHT_LANCE.get());
                output.accept(ModItems.BANDIT_DAGGER.get());
                output.accept(ModItems.WAR_AXE.get());
                output.accept(ModItems.HEAVY_WAR_AXE.get());
                output.accept(ModItems.ELVEN_SWORD.get());
                output.accept(ModItems.DWARF_AXE.get());
                // Spawn eggs form one contiguous run; a new egg accepted inside this run stays
                // beside the other eggs in the tab.
                output.accept(ModItems.HUMAN_PILLAGER_SPAWN_EGG.get());
                output.accept(ModItems.HUMAN_VINDICATOR_SPAWN_EGG.get());
                output.accept(ModItems.HUMAN_EVOKER_SPAWN_EGG.get());
                output.accept(ModItems.HUMAN_WITCH_SPAWN_EGG.get());
                output.accept(ModItems.HUMAN_SWORDSMAN_SPAWN_EGG.get());
                output.accept(ModItems.HUMAN_ARCHER_SPAWN_EGG.get());
                output.accept(ModItems.HUMAN_HORSEMAN_SPAWN_EGG.get());
                output.accept(ModItems.HUMAN_RAVAGER_RIDER_SPAWN_EGG.get());
                output.accept(ModItems.MALE_VILLAGER_SPAWN_EGG.get());
                output.accept(ModItems.FEMALE_VILLAGER_SPAWN_EGG.get());
                output.accept(ModItems.KNIGHT_SPAWN_EGG.get());
                output.accept(ModItems.KNIGHT_SHIELD_SPAWN_EGG.get());
                output.accept(ModItems.KNIGHT_LEADER_SPAWN_EGG.get());
                output.accept(ModItems.VILLAGE_GUARD_SPAWN_EGG.get());
                output.accept(ModItems.VILLAGE_GUARD_LEADER_SPAWN_EGG.get());
                output.accept(ModItems.EVIL_KNIGHT_SPAWN_EGG.get());
                output.accept(ModItems.EVIL_KNIGHT_SHIELD_SPAWN_EGG.get());
                output.accept(ModItems.EVIL_KNIGHT_LEADER_SPAWN_EGG.get());
                output.accept(ModItems.ORC_SPAWN_EGG.get());
                output.accept(ModItems.ELF_SPAWN_EGG.get());
                output.accept(ModItems.DWARF_SPAWN_EGG.get());
                output.accept(ModItems.BANDIT_SPAWN_EGG.get());
                output.accept(ModItems.SHADOW_SPAWN_EGG.get());
                output.accept(ModItems.SHADOW_RIDER_SPAWN_EGG.get());
                output.accept(ModItems.EVIL_WIZARD_SPAWN_EGG.get());
                output.accept(ModItems.WIZARD_SPAWN_EGG.get());
                output.accept(ModItems.VAMPIRE_SPAWN_EGG.get());
                output.accept(ModItems.HEALER_SPAWN_EGG.get());
                // The staff is accepted last, after every spawn egg, so it shows at the end of the
                // tab rather than among the other weapons.
                output.accept(ModItems.WIZARD_STAFF.get());
            })
            .build());

    /**
     * The private constructor keeps the class from being instantiated outside itself; it only
     * holds static registration fields.
     */
    private ModCreativeTabs() {
    }
}
