/*
 * Controls what the mod's mobs drop on death, replacing the vanilla equipment drop for the mod's
 * custom weapons with a roll of its own. At spawn, onFinalizeSpawn zeroes the equipment drop
 * chance of each hand slot that holds a custom weapon. At death, onLivingDrops strips custom
 * weapon entities from the drop list, rolls a per-weapon chance and may add one new, partly worn
 * copy, then adds independent resource drops by mob type. All randomness comes from the dying
 * mob's own random source.
 */
package com.renratec.villagerpatrols.entity;

import com.renratec.villagerpatrols.ModItems;

import java.util.Collection;

import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.event.entity.living.FinalizeSpawnEvent;
import net.neoforged.neoforge.event.entity.living.LivingDropsEvent;

public final class CustomWeaponDropHandler {
    private CustomWeaponDropHandler() {
    }

    /**
     * Non-Mob entities are ignored. Both hands are checked because a custom weapon may sit in
     * either slot.
     */
    public static void onFinalizeSpawn(FinalizeSpawnEvent event) {
        if (!(event.getEntity() instanceof Mob mob)) {
            return;
        }

        disableVanillaCustomWeaponDrop(mob, EquipmentSlot.MAINHAND);
        disableVanillaCustomWeaponDrop(mob, EquipmentSlot.OFFHAND);
    }

    public static void onLivingDrops(LivingDropsEvent event) {
        // Runs only on the server side, so drop entities are never added to a client copy of the
        // level.
        if (!(event.getEntity() instanceof Mob mob) || mob.level().isClientSide()) {
            return;
        }

        // The weapon pass runs first and the extra pass only appends, so extra items are never
        // caught by the removeIf filter.
        handleCustomWeaponDrop(mob, event.getDrops());
        handleExtraDrops(mob, event.getDrops());
    }

    private static void handleCustomWeaponDrop(Mob mob, Collection<ItemEntity> drops) {
        if (!supportsCustomWeaponDrops(mob)) {
            return;
        }

        ItemStack customWeapon = getCustomWeaponToDrop(mob);
        if (customWeapon.isEmpty()) {
            return;
        }

        // Every custom weapon entity already in the list is removed, even when the roll below
        // fails, so the only custom weapon that can drop is the one added here.
        drops.removeIf(drop -> isCustomWeapon(drop.getItem().getItem()));

        float chance = customWeaponDropChance(customWeapon.getItem());
        // The weapon drops with probability equal to chance. For the bandit dagger at 0.10, a roll
        // of 0.07 passes and any roll of 0.10 or higher returns.
        if (chance <= 0.0F || mob.getRandom().nextFloat() >= chance) {
            return;
        }

        // A new stack is built from the item alone, so nothing else from the held stack, such as
        // its damage or count, carries over.
        ItemStack droppedWeapon = new ItemStack(customWeapon.getItem());
        droppedWeapon.setCount(1);
        applyRandomDamage(droppedWeapon, mob.getRandom());
        drops.add(new ItemEntity(mob.level(), mob.getX(), mob.getY(), mob.getZ(), droppedWeapon));
    }

    private static void handleExtraDrops(Mob mob, Collection<ItemEntity> drops) {
        // Each call rolls on its own, so one death can yield both items of a branch or neither;
        // for a knight the chance of both is 0.18 × 0.05 = 0.009. The first matching branch
        // returns, so a mob gets at most one table.
        if (mob instanceof KnightEntity || mob instanceof KnightShieldEntity) {
            tryAddExtraDrop(mob, drops, Items.RAW_IRON, 0.18F);
            tryAddExtraDrop(mob, drops, Items.IRON_INGOT, 0.05F);
            return;
        }
        if (mob instanceof EvilKnightEntity || mob instanceof EvilKnightShieldEntity) {
            tryAddExtraDrop(mob, drops, Items.RAW_IRON, 0.18F);
            tryAddExtraDrop(mob, drops, Items.IRON_INGOT, 0.05F);
            return;
        }
        if (mob instanceof KnightLeaderEntity || mob instanceof EvilKnightLeaderEntity) {
            tryAddExtraDrop(mob, drops, Items.RAW_IRON, 0.35F);
            tryAddExtraDrop(mob, drops, Items.IRON_INGOT, 0.12F);
            return;
        }
        if (mob instanceof BanditEntity) {
            tryAddExtraDrop(mob, drops, Items.GOLD_NUGGET, 0.25F);
            tryAddExtraDrop(mob, drops, Items.GOLD_INGOT, 0.05F);
            return;
        }
        if (mob instanceof VampireEntity) {
            tryAddExtraDrop(mob, drops, Items.AMETHYST_SHARD, 0.15F);
            tryAddExtraDrop(mob, drops, Items.ECHO_SHARD, 0.06F);
            tryAddExtraDrop(mob, drops, Items.GOLD_INGOT, 0.05F);
        }
    }

    private static void tryAddExtraDrop(Mob mob, Collection<ItemEntity> drops, Item item, float chance) {
        if (mob.getRandom().nextFloat() >= chance) {
            return;
        }
        drops.add(new ItemEntity(mob.level(), mob.getX(), mob.getY(), mob.getZ(), new ItemStack(item)));
    }

    /**
     * A slot drop chance of zero stops the vanilla equipment drop, leaving handleCustomWeaponDrop
     * as the only source of the weapon.
     */
    private static void disableVanillaCustomWeaponDrop(Mob mob, EquipmentSlot slot) {
        if (isCustomWeapon(mob.getItemBySlot(slot).getItem())) {
            mob.setDropChance(slot, 0.0F);
        }
    }

    /**
     * The main hand wins when both hands hold a custom weapon. The held stack itself is returned,
     * and callers only read from it.
     */
    private static ItemStack getCustomWeaponToDrop(Mob mob) {
        ItemStack mainHand = mob.getMainHandItem();
        if (isCustomWeapon(mainHand.getItem())) {
            return mainHand;
        }

        ItemStack offHand = mob.getOffhandItem();
        if (isCustomWeapon(offHand.getItem())) {
            return offHand;
        }

        return ItemStack.EMPTY;
    }

    private static boolean supportsCustomWeaponDrops(Mob mob) {
        return mob instanceof KnightEntity
                || mob instanceof KnightShieldEntity
                || mob instanceof EvilKnightEntity
                || mob instanceof EvilKnightShieldEntity
                || mob instanceof OrcEntity
                || mob instanceof BanditEntity
                || mob instanceof ElfEntity
                || mob instanceof DwarfEntity
                || mob instanceof EvilWizardEntity;
    }

    private static boolean isCustomWeapon(Item item) {
        return item == ModItems.KNIGHT_SWORD.get()
                || item == ModItems.KNIGHT_LANCE.get()
                || item == ModItems.KNIGHT_MACE.get()
                || item == ModItems.EVIL_KNIGHT_SWORD.get()
                || item == ModItems.EVIL_KNIGHT_MACE.get()
                || item == ModItems.BANDIT_DAGGER.get()
                || item == ModItems.WAR_AXE.get()
                || item == ModItems.HEAVY_WAR_AXE.get()
                || item == ModItems.ELVEN_SWORD.get()
                || item == ModItems.DWARF_AXE.get()
                || item == ModItems.WIZARD_STAFF.get();
    }

    /**
     * Items outside these lists get 0, which handleCustomWeaponDrop treats as never dropping.
     */
    private static float customWeaponDropChance(Item item) {
        if (item == ModItems.BANDIT_DAGGER.get()) {
            return 0.10F;
        }
        if (item == ModItems.HEAVY_WAR_AXE.get() || item == ModItems.WIZARD_STAFF.get()) {
            return 0.05F;
        }
        if (item == ModItems.KNIGHT_SWORD.get()
                || item == ModItems.KNIGHT_LANCE.get()
                || item == ModItems.KNIGHT_MACE.get()
                || item == ModItems.EVIL_KNIGHT_SWORD.get()
                || item == ModItems.EVIL_KNIGHT_MACE.get()
                || item == ModItems.WAR_AXE.get()
                || item == ModItems.ELVEN_SWORD.get()
                || item == ModItems.DWARF_AXE.get()) {
            return 0.08F;
        }
        return 0.0F;
    }

    private static void applyRandomDamage(ItemStack stack, RandomSource random) {
        if (!stack.isDamageableItem()) {
            return;
        }

        int maxDamage = stack.getMaxDamage();
        // Damage is drawn uniformly between 20% and 70% of durability and capped one below the
        // maximum, so the item never spawns broken. With a max of 250 the range is 50 to 175; with
        // a max of 1 both bounds are 1 and the cap brings the damage to 0.
        int minDamage = Math.max(1, (int) Math.floor(maxDamage * 0.20D));
        int maxAppliedDamage = Math.max(minDamage, (int) Math.floor(maxDamage * 0.70D));
        int appliedDamage = minDamage + random.nextInt(maxAppliedDamage - minDamage + 1);
        stack.setDamageValue(Math.min(appliedDamage, maxDamage - 1));
    }
}
