/*
 * Declares every item this mod adds as lazily created entries on a single deferred item register:
 * a lute, a block item for a banner block, a set of melee weapons, spawn eggs for the mod's
 * entities, and a staff. Each public constant is a holder whose supplier builds the item only when
 * the item registry is populated, so other classes reach the items through these holders rather
 * than through instances made here. Some suppliers read holders from the block and entity
 * registers, so those holders must be bound before items are created. The class only holds
 * constants and cannot be instantiated.
 */
package com.renratec.villagerpatrols;

import com.renratec.villagerpatrols.item.HealerSpawnEggItem;
import com.renratec.villagerpatrols.item.LuteItem;
import com.renratec.villagerpatrols.item.ShadowRiderSpawnEggItem;
import com.renratec.villagerpatrols.item.VampireSpawnEggItem;
import com.renratec.villagerpatrols.item.WizardSpawnEggItem;
import com.renratec.villagerpatrols.item.WizardStaffItem;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.item.AxeItem;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.SpawnEggItem;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.Tiers;
import net.neoforged.neoforge.common.SimpleTier;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModItems {

    /**
     * Static fields initialise in textual order, so this register must stay above every holder
     * below; moving it lower would make the register calls run against a null field. Entries use
     * the "villagerpatrols" namespace, giving ids such as villagerpatrols:lute.
     */
    public static final DeferredRegister<Item> ITEMS = DeferredRegister.create(Registries.ITEM, "villagerpatrols");

    /**
     * A stack size of one keeps each lute in its own inventory slot.
     */
    public static final DeferredHolder<Item, Item> LUTE = ITEMS.register("lute",
            () -> new LuteItem(new Item.Properties().stacksTo(1)));

    /**
     * The block is looked up inside the supplier, not at class load, so this line depends only on
     * the block holder being bound by the time items are created.
     */
    public static final DeferredHolder<Item, BlockItem> WARD_BANNER = ITEMS.register("ward_banner",
            () -> new BlockItem(ModBlocks.WARD_BANNER.get(), new Item.Properties()));

    /**
     * The attack damage modifier is this amount plus the tier's damage bonus, and the speed figure
     * is added to the base attack speed of 4. With iron's bonus of 2 this gives 3 + 2 = 5 over the
     * base damage of 1, so 6 damage, at 4 - 2.4 = 1.6 attacks per second. The three knight swords
     * share these numbers and differ only by id.
     */
    public static final DeferredHolder<Item, SwordItem> KNIGHT_SWORD = ITEMS.register("knight_sword",
            () -> new SwordItem(Tiers.IRON, new Item.Properties().attributes(SwordItem.createAttributes(Tiers.IRON, 3, -2.4F))));
    public static final DeferredHolder<Item, SwordItem> KNIGHT_SHORT_SWORD = ITEMS.register("knight_short_sword",
            () -> new SwordItem(Tiers.IRON, new Item.Properties().attributes(SwordItem.createAttributes(Tiers.IRON, 3, -2.4F))));
    public static final DeferredHolder<Item, SwordItem> KNIGHT_LEADER_SWORD = ITEMS.register("knight_leader_sword",
            () -> new SwordItem(Tiers.IRON, new Item.Properties().attributes(SwordItem.createAttributes(Tiers.IRON, 3, -2.4F))));

    /**
     * The evil knight variants reuse the same iron tier and the same 3 and -2.4 figures, so they
     * hit identically to the knight swords.
     */
    public static final DeferredHolder<Item, SwordItem> EVIL_KNIGHT_SWORD = ITEMS.register("evil_knight_sword",
            () -> new SwordItem(Tiers.IRON, new Item.Properties().attributes(SwordItem.createAttributes(Tiers.IRON, 3, -2.4F))));
    public static final DeferredHolder<Item, SwordItem> EVIL_KNIGHT_SHORT_SWORD = ITEMS.register("evil_knight_short_sword",
            () -> new SwordItem(Tiers.IRON, new Item.Properties().attributes(SwordItem.createAttributes(Tiers.IRON, 3, -2.4F))));
    public static final DeferredHolder<Item, SwordItem> EVIL_KNIGHT_LEADER_SWORD = ITEMS.register("evil_knight_leader_sword",
            () -> new SwordItem(Tiers.IRON, new Item.Properties().attributes(SwordItem.createAttributes(Tiers.IRON, 3, -2.4F))));

    /**
     * Maces and the lance are built as swords with the standard sword figures, so they get sword
     * behaviour and the same 6 damage at 1.6 attacks per second.
     */
    public static final DeferredHolder<Item, SwordItem> KNIGHT_MACE = ITEMS.register("knight_mace",
            () -> new SwordItem(Tiers.IRON, new Item.Properties().attributes(SwordItem.createAttributes(Tiers.IRON, 3, -2.4F))));
    public static final DeferredHolder<Item, SwordItem> EVIL_KNIGHT_MACE = ITEMS.register("evil_knight_mace",
            () -> new SwordItem(Tiers.IRON, new Item.Properties().attributes(SwordItem.createAttributes(Tiers.IRON, 3, -2.4F))));
    public static final DeferredHolder<Item, SwordItem> KNIGHT_LANCE = ITEMS.register("knight_lance",
            () -> new SwordItem(Tiers.IRON, new Item.Properties().attributes(SwordItem.createAttributes(Tiers.IRON, 3, -2.4F))));
    /**
     * A lower damage figure and a smaller speed penalty trade hitting power for speed: 2 + 2 = 4
     * over base gives 5 damage, and 4 - 1.8 gives 2.2 attacks per second.
     */
    public static final DeferredHolder<Item, SwordItem> BANDIT_DAGGER = ITEMS.register("bandit_dagger",
            () -> new SwordItem(Tiers.IRON, new Item.Properties().attributes(SwordItem.createAttributes(Tiers.IRON, 2, -1.8F))));
    /**
     * Axe figures follow the same rule with a float damage amount: 6 + 2 = 8 over base gives 9
     * damage at 4 - 3.1 = 0.9 attacks per second.
     */
    public static final DeferredHolder<Item, AxeItem> WAR_AXE = ITEMS.register("war_axe",
            () -> new AxeItem(Tiers.IRON, new Item.Properties().attributes(AxeItem.createAttributes(Tiers.IRON, 6.0F, -3.1F))));
    /**
     * One more damage and a larger penalty than the war axe: 7 + 2 + 1 = 10 damage at 4 - 3.3 =
     * 0.7 attacks per second.
     */
    public static final DeferredHolder<Item, AxeItem> HEAVY_WAR_AXE = ITEMS.register("heavy_war_axe",
            () -> new AxeItem(Tiers.IRON, new Item.Properties().attributes(AxeItem.createAttributes(Tiers.IRON, 7.0F, -3.3F))));

    /**
     * Same figures as the knight swords: 6 damage at 1.6 attacks per second.
     */
    public static final DeferredHolder<Item, SwordItem> ELVEN_SWORD = ITEMS.register("elven_sword",
            () -> new SwordItem(Tiers.IRON, new Item.Properties().attributes(SwordItem.createAttributes(Tiers.IRON, 3, -2.4F))));
    /**
     * Sits between the two war axes: the war axe's 9 damage, but with a -3.0 penalty, so 1.0
     * attack per second.
     */
    public static final DeferredHolder<Item, AxeItem> DWARF_AXE = ITEMS.register("dwarf_axe",
            () -> new AxeItem(Tiers.IRON, new Item.Properties().attributes(AxeItem.createAttributes(Tiers.IRON, 6.0F, -3.0F))));

    /**
     * Each plain spawn egg resolves its entity type inside the supplier, so that entity holder
     * must already be bound when items are registered. The two hex values are the egg's base and
     * spot colours, and the eight human eggs all share one colour pair.
     */
    public static final DeferredHolder<Item, SpawnEggItem> HUMAN_PILLAGER_SPAWN_EGG = ITEMS.register("human_pillager_spawn_egg",
            () -> new SpawnEggItem(ModEntities.HUMAN_PILLAGER.get(), 0x151010, 0x8B1A1A, new Item.Properties()));
    public static final DeferredHolder<Item, SpawnEggItem> HUMAN_VINDICATOR_SPAWN_EGG = ITEMS.register("human_vindicator_spawn_egg",
            () -> new SpawnEggItem(ModEntities.HUMAN_VINDICATOR.get(), 0x151010, 0x8B1A1A, new Item.Properties()));
    public static final DeferredHolder<Item, SpawnEggItem> HUMAN_EVOKER_SPAWN_EGG = ITEMS.register("human_evoker_spawn_egg",
            () -> new SpawnEggItem(ModEntities.HUMAN_EVOKER.get(), 0x151010, 0x8B1A1A, new Item.Properties()));
    public static final DeferredHolder<Item, SpawnEggItem> HUMAN_WITCH_SPAWN_EGG = ITEMS.register("human_witch_spawn_egg",
            () -> new SpawnEggItem(ModEntities.HUMAN_WITCH.get(), 0x151010, 0x8B1A1A, new Item.Properties()));
    public static final DeferredHolder<Item, SpawnEggItem> HUMAN_SWORDSMAN_SPAWN_EGG = ITEMS.register("human_swordsman_spawn_egg",
            () -> new SpawnEggItem(ModEntities.HUMAN_SWORDSMAN.get(), 0x151010, 0x8B1A1A, new Item.Properties()));
    public static final DeferredHolder<Item, SpawnEggItem> HUMAN_ARCHER_SPAWN_EGG = ITEMS.register("human_archer_spawn_egg",
            () -> new SpawnEggItem(ModEntities.HUMAN_ARCHER.get(), 0x151010, 0x8B1A1A, new Item.Properties()));
    public static final DeferredHolder<Item, SpawnEggItem> HUMAN_HORSEMAN_SPAWN_EGG = ITEMS.register("human_horseman_spawn_egg",
            () -> new SpawnEggItem(ModEntities.HUMAN_HORSEMAN.get(), 0x151010, 0x8B1A1A, new Item.Properties()));
    public static final DeferredHolder<Item, SpawnEggItem> HUMAN_RAVAGER_RIDER_SPAWN_EGG = ITEMS.register("human_ravager_rider_spawn_egg",
            () -> new SpawnEggItem(ModEntities.HUMAN_RAVAGER_RIDER.get(), 0x151010, 0x8B1A1A, new Item.Properties()));
    /**
     * From here on, each egg gets its own colour pair.
     */
    public static final DeferredHolder<Item, SpawnEggItem> MALE_VILLAGER_SPAWN_EGG = ITEMS.register("male_villager_spawn_egg",
            () -> new SpawnEggItem(ModEntities.MALE_VILLAGER.get(), 0x8B6D55, 0xD8C2A4, new Item.Properties()));
    public static final DeferredHolder<Item, SpawnEggItem> FEMALE_VILLAGER_SPAWN_EGG = ITEMS.register("female_villager_spawn_egg",
            () -> new SpawnEggItem(ModEntities.FEMALE_VILLAGER.get(), 0x8E6E68, 0xDFC3B9, new Item.Properties()));
    public static final DeferredHolder<Item, SpawnEggItem> KNIGHT_SPAWN_EGG = ITEMS.register("knight_spawn_egg",
            () -> new SpawnEggItem(ModEntities.KNIGHT.get(), 0x7A7F89, 0xD3D7DD, new Item.Properties()));
    public static final DeferredHolder<Item, SpawnEggItem> KNIGHT_SHIELD_SPAWN_EGG = ITEMS.register("knight_shield_spawn_egg",
            () -> new SpawnEggItem(ModEntities.KNIGHT_SHIELD.get(), 0x6B737E, 0xC6CCD3, new Item.Properties()));
    public static final DeferredHolder<Item, SpawnEggItem> EVIL_KNIGHT_SPAWN_EGG = ITEMS.register("evil_knight_spawn_egg",
            () -> new SpawnEggItem(ModEntities.EVIL_KNIGHT.get(), 0x4D4B55, 0xB4A4A4, new Item.Properties()));
    public static final DeferredHolder<Item, SpawnEggItem> EVIL_KNIGHT_SHIELD_SPAWN_EGG = ITEMS.register("evil_knight_shield_spawn_egg",
            () -> new SpawnEggItem(ModEntities.EVIL_KNIGHT_SHIELD.get(), 0x3F424B, 0x9F9696, new Item.Properties()));
    public static final DeferredHolder<Item, SpawnEggItem> KNIGHT_LEADER_SPAWN_EGG = ITEMS.register("knight_leader_spawn_egg",
            () -> new SpawnEggItem(ModEntities.KNIGHT_LEADER.get(), 0x7D8590, 0xE0E3E7, new Item.Properties()));
    public static final DeferredHolder<Item, SpawnEggItem> EVIL_KNIGHT_LEADER_SPAWN_EGG = ITEMS.register("evil_knight_leader_spawn_egg",
            () -> new SpawnEggItem(ModEntities.EVIL_KNIGHT_LEADER.get(), 0x4B4A56, 0xC0B0B0, new Item.Properties()));
    public static final DeferredHolder<Item, SpawnEggItem> VILLAGE_GUARD_SPAWN_EGG = ITEMS.register("village_guard_spawn_egg",
            () -> new SpawnEggItem(ModEntities.VILLAGE_GUARD.get(), 0x6F746A, 0x6E8A55, new Item.Properties()));
    public static final DeferredHolder<Item, SpawnEggItem> VILLAGE_GUARD_LEADER_SPAWN_EGG = ITEMS.register("village_guard_leader_spawn_egg",
            () -> new SpawnEggItem(ModEntities.VILLAGE_GUARD_LEADER.get(), 0x575D63, 0xC8A24A, new Item.Properties()));
    public static final DeferredHolder<Item, SpawnEggItem> ORC_SPAWN_EGG = ITEMS.register("orc_spawn_egg",
            () -> new SpawnEggItem(ModEntities.ORC.get(), 0x2F4A2F, 0x5A4A35, new Item.Properties()));
    public static final DeferredHolder<Item, SpawnEggItem> ELF_SPAWN_EGG = ITEMS.register("elf_spawn_egg",
            () -> new SpawnEggItem(ModEntities.ELF.get(), 0x8FBF7A, 0xD6C48A, new Item.Properties()));
    public static final DeferredHolder<Item, SpawnEggItem> DWARF_SPAWN_EGG = ITEMS.register("dwarf_spawn_egg",
            () -> new SpawnEggItem(ModEntities.DWARF.get(), 0x8A5A2B, 0xB0A080, new Item.Properties()));
    public static final DeferredHolder<Item, SpawnEggItem> BANDIT_SPAWN_EGG = ITEMS.register("bandit_spawn_egg",
            () -> new SpawnEggItem(ModEntities.BANDIT.get(), 0x3A2A24, 0x8B1E1E, new Item.Properties()));
    public static final DeferredHolder<Item, SpawnEggItem> SHADOW_SPAWN_EGG = ITEMS.register("shadow_spawn_egg",
            () -> new SpawnEggItem(ModEntities.SHADOW.get(), 0x141414, 0xC9C58E, new Item.Properties()));
    /**
     * The shadow rider, wizard, vampire and healer eggs use their own subclasses, which take only
     * the two colours. No entity type is passed from here, so what they spawn is settled inside
     * those classes.
     */
    public static final DeferredHolder<Item, SpawnEggItem> SHADOW_RIDER_SPAWN_EGG = ITEMS.register("shadow_rider_spawn_egg",
            () -> new ShadowRiderSpawnEggItem(0x141414, 0x6A587B, new Item.Properties()));
    public static final DeferredHolder<Item, SpawnEggItem> EVIL_WIZARD_SPAWN_EGG = ITEMS.register("evil_wizard_spawn_egg",
            () -> new SpawnEggItem(ModEntities.EVIL_WIZARD.get(), 0x2A1838, 0x7B2CBF, new Item.Properties()));
    public static final DeferredHolder<Item, SpawnEggItem> WIZARD_SPAWN_EGG = ITEMS.register("wizard_spawn_egg",
            () -> new WizardSpawnEggItem(0x3B2A58, 0xB88AE8, new Item.Properties()));
    public static final DeferredHolder<Item, SpawnEggItem> VAMPIRE_SPAWN_EGG = ITEMS.register("vampire_spawn_egg",
            () -> new VampireSpawnEggItem(0x2B0A12, 0x8F1D2C, new Item.Properties()));
    public static final DeferredHolder<Item, SpawnEggItem> HEALER_SPAWN_EGG = ITEMS.register("healer_spawn_egg",
            () -> new HealerSpawnEggItem(0xF3EEE3, 0xDDD4C2, new Item.Properties()));

    /**
     * The custom tier copies every wooden-tier value except uses, which it sets to 500, matching
     * durability(500) on the properties. The attack figures are computed from the plain wooden
     * tier. Its damage bonus is 0, and the custom tier copies that bonus, so 3 + 0 = 3 over base
     * gives 4 damage at 1.6 attacks per second. The holder's SwordItem type requires
     * WizardStaffItem to be a SwordItem.
     */
    public static final DeferredHolder<Item, SwordItem> WIZARD_STAFF = ITEMS.register("wizard_staff",
            () -> new WizardStaffItem(new SimpleTier(Tiers.WOOD.getIncorrectBlocksForDrops(), 500, Tiers.WOOD.getSpeed(),
                    Tiers.WOOD.getAttackDamageBonus(), Tiers.WOOD.getEnchantmentValue(), Tiers.WOOD::getRepairIngredient),
                    new Item.Properties().stacksTo(1).durability(500)
                    .attributes(SwordItem.createAttributes(Tiers.WOOD, 3, -2.4F))));

    /**
     * The private constructor keeps this class a holder of constants only.
     */
    private ModItems() {}
}
