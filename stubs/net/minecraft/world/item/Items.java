// Stand-in for Minecraft 1.21.1's net.minecraft.world.item.Items, written for this project; not the game's code.
package net.minecraft.world.item;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;

/** The vanilla items the mod names (plus the bow and crossbow its archers and pillagers hold), registered under "minecraft:". */
public class Items {
    public static final Item AIR = register("air", new Item(new Item.Properties()));
    public static final Item WOODEN_SWORD = register("wooden_sword", new SwordItem(Tiers.WOOD, props().attributes(SwordItem.createAttributes(Tiers.WOOD, 3, -2.4F))));
    public static final Item STONE_SWORD = register("stone_sword", new SwordItem(Tiers.STONE, props().attributes(SwordItem.createAttributes(Tiers.STONE, 3, -2.4F))));
    public static final Item GOLDEN_SWORD = register("golden_sword", new SwordItem(Tiers.GOLD, props().attributes(SwordItem.createAttributes(Tiers.GOLD, 3, -2.4F))));
    public static final Item IRON_SWORD = register("iron_sword", new SwordItem(Tiers.IRON, props().attributes(SwordItem.createAttributes(Tiers.IRON, 3, -2.4F))));
    public static final Item DIAMOND_SWORD = register("diamond_sword", new SwordItem(Tiers.DIAMOND, props().attributes(SwordItem.createAttributes(Tiers.DIAMOND, 3, -2.4F))));
    public static final Item WOODEN_AXE = register("wooden_axe", new AxeItem(Tiers.WOOD, props().attributes(DiggerItem.createAttributes(Tiers.WOOD, 6.0F, -3.2F))));
    public static final Item STONE_AXE = register("stone_axe", new AxeItem(Tiers.STONE, props().attributes(DiggerItem.createAttributes(Tiers.STONE, 7.0F, -3.2F))));
    public static final Item STONE_PICKAXE = register("stone_pickaxe", pickaxe(Tiers.STONE));
    public static final Item IRON_PICKAXE = register("iron_pickaxe", pickaxe(Tiers.IRON));
    public static final Item IRON_AXE = register("iron_axe", new AxeItem(Tiers.IRON, props().attributes(DiggerItem.createAttributes(Tiers.IRON, 6.0F, -3.1F))));
    public static final Item ARROW = register("arrow", new Item(props()));
    public static final Item BOW = register("bow", new BowItem(props().durability(384)));
    public static final Item CROSSBOW = register("crossbow", new CrossbowItem(props().durability(465)));
    /**
     * The shield, fishing rod and saddle are plain Items here, so using them passes, unlike
     * vanilla's ShieldItem, FishingRodItem and SaddleItem.
     */
    public static final Item SHIELD = register("shield", new Item(props().durability(336)));
    public static final Item FISHING_ROD = register("fishing_rod", new Item(props().durability(64)));
    public static final Item SADDLE = register("saddle", new Item(props().stacksTo(1)));
    /**
     * The armor pieces are plain Items with only durability; unlike vanilla's ArmorItem, they
     * carry no armor modifiers.
     */
    public static final Item IRON_CHESTPLATE = register("iron_chestplate", new Item(props().durability(240)));
    public static final Item IRON_LEGGINGS = register("iron_leggings", new Item(props().durability(225)));
    public static final Item IRON_BOOTS = register("iron_boots", new Item(props().durability(195)));
    public static final Item DIAMOND_CHESTPLATE = register("diamond_chestplate", new Item(props().durability(528)));
    public static final Item DIAMOND_LEGGINGS = register("diamond_leggings", new Item(props().durability(495)));
    public static final Item DIAMOND_BOOTS = register("diamond_boots", new Item(props().durability(429)));
    /**
     * Unlike vanilla's potion items, these cannot be drunk or thrown and carry no default potion
     * contents.
     */
    public static final Item POTION = register("potion", new Item(props().stacksTo(1)));
    public static final Item SPLASH_POTION = register("splash_potion", new Item(props().stacksTo(1)));
    public static final Item WHEAT = register("wheat", new Item(props()));
    public static final Item IRON_INGOT = register("iron_ingot", new Item(props()));
    public static final Item GOLD_INGOT = register("gold_ingot", new Item(props()));
    public static final Item GOLD_NUGGET = register("gold_nugget", new Item(props()));
    public static final Item RAW_IRON = register("raw_iron", new Item(props()));
    public static final Item EMERALD = register("emerald", new Item(props()));
    public static final Item AMETHYST_SHARD = register("amethyst_shard", new Item(props()));
    public static final Item ECHO_SHARD = register("echo_shard", new Item(props()));

    private static Item.Properties props() {
        return new Item.Properties();
    }

    private static Item pickaxe(Tier tier) {
        return new DiggerItem(tier, TagKey.create(Registries.BLOCK, ResourceLocation.withDefaultNamespace("mineable/pickaxe")),
                props().attributes(DiggerItem.createAttributes(tier, 1.0F, -2.8F)));
    }

    private static Item register(String id, Item item) {
        return Registry.register(BuiltInRegistries.ITEM, ResourceLocation.withDefaultNamespace(id), item);
    }
}
