/*
 * Arms naturally spawned mobs with a wooden or stone sword or axe and keeps them armed. When a
 * weapon is given, its registry id and an armed flag go into persistent data.
 * ensureNaturalTravelerWeapon later reads them to restore the weapon if the main hand has lost it,
 * and it skips mobs that VillagerIllagerSkirmishEquipment equips itself. Drop chances for both
 * hands are zeroed, so the weapon is not dropped on death.
 */
package com.renratec.villagerpatrols.entity;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.item.AxeItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.SwordItem;

public final class NaturalTravelerEquipment {
    private static final float WEAPON_CHANCE = 0.5F;
    private static final float STONE_WEAPON_CHANCE = 0.3F;
    private static final String TAG_NATURAL_TRAVELER_ARMED = "villagerpatrols_natural_traveler_armed";
    private static final String TAG_NATURAL_TRAVELER_WEAPON = "villagerpatrols_natural_traveler_weapon";

    private NaturalTravelerEquipment() {
    }

    public static void tryEquipNaturalTravelerWeapon(Mob mob, MobSpawnType reason) {
        // Only natural and chunk-generation spawns qualify; any other spawn reason returns without
        // touching the mob.
        if (reason != MobSpawnType.NATURAL && reason != MobSpawnType.CHUNK_GENERATION) {
            return;
        }
        tryEquipLoneTravelerWeapon(mob);
    }

    public static void tryEquipLoneTravelerWeapon(Mob mob) {
        // nextFloat is in [0,1), so rolls of 0.5 or more give nothing and half of calls arm the
        // mob.
        if (mob.getRandom().nextFloat() >= WEAPON_CHANCE) {
            return;
        }

        // Material and type are rolled independently: 30% stone, then 50% axe. A stone axe
        // therefore comes from 0.5 × 0.3 × 0.5 = 7.5% of all calls.
        boolean stone = mob.getRandom().nextFloat() < STONE_WEAPON_CHANCE;
        boolean axe = mob.getRandom().nextBoolean();
        ItemStack weapon;
        if (stone) {
            weapon = axe ? new ItemStack(Items.STONE_AXE) : new ItemStack(Items.STONE_SWORD);
        } else {
            weapon = axe ? new ItemStack(Items.WOODEN_AXE) : new ItemStack(Items.WOODEN_SWORD);
        }
        equipWeapon(mob, weapon);
    }

    public static void ensureNaturalTravelerWeapon(Mob mob) {
        // Only mobs that rememberWeapon previously marked as armed are maintained here.
        if (!mob.getPersistentData().getBoolean(TAG_NATURAL_TRAVELER_ARMED)) {
            return;
        }
        if (VillagerIllagerSkirmishEquipment.isSupportedSkirmishFighter(mob)) {
            return;
        }
        // Any sword or axe in the main hand counts, even one this class did not give, and it
        // becomes the new remembered weapon.
        if (hasValidWeapon(mob.getMainHandItem())) {
            rememberWeapon(mob, mob.getMainHandItem());
            mob.setDropChance(EquipmentSlot.MAINHAND, 0.0F);
            mob.setDropChance(EquipmentSlot.OFFHAND, 0.0F);
            return;
        }

        // Otherwise a fresh stack is rebuilt from the stored id alone, so damage and other stack
        // data from the old weapon are not restored.
        ItemStack weapon = getStoredWeapon(mob);
        if (!weapon.isEmpty()) {
            equipWeapon(mob, weapon);
        }
    }

    private static void equipWeapon(Mob mob, ItemStack weapon) {
        // The mob gets a copy, so the slot never shares the stack object the caller passed in.
        mob.setItemSlot(EquipmentSlot.MAINHAND, weapon.copy());
        mob.setItemSlot(EquipmentSlot.OFFHAND, ItemStack.EMPTY);
        mob.setDropChance(EquipmentSlot.MAINHAND, 0.0F);
        mob.setDropChance(EquipmentSlot.OFFHAND, 0.0F);
        rememberWeapon(mob, weapon);
    }

    private static void rememberWeapon(Mob mob, ItemStack weapon) {
        // Storing a non-weapon clears both keys, which turns off future restoring by
        // ensureNaturalTravelerWeapon for this mob.
        if (!hasValidWeapon(weapon)) {
            mob.getPersistentData().remove(TAG_NATURAL_TRAVELER_ARMED);
            mob.getPersistentData().remove(TAG_NATURAL_TRAVELER_WEAPON);
            return;
        }
        ResourceLocation key = BuiltInRegistries.ITEM.getKey(weapon.getItem());
        mob.getPersistentData().putBoolean(TAG_NATURAL_TRAVELER_ARMED, true);
        mob.getPersistentData().putString(TAG_NATURAL_TRAVELER_WEAPON, key.toString());
    }

    private static ItemStack getStoredWeapon(Mob mob) {
        String storedWeapon = mob.getPersistentData().getString(TAG_NATURAL_TRAVELER_WEAPON);
        if (storedWeapon.isEmpty()) {
            return ItemStack.EMPTY;
        }
        ResourceLocation key = ResourceLocation.tryParse(storedWeapon);
        if (key == null) {
            return ItemStack.EMPTY;
        }
        Item item = BuiltInRegistries.ITEM.get(key);
        // An id with no matching item resolves to air in the item registry, which is treated as
        // having no stored weapon.
        if (item == Items.AIR) {
            return ItemStack.EMPTY;
        }
        ItemStack stack = new ItemStack(item);
        return hasValidWeapon(stack) ? stack : ItemStack.EMPTY;
    }

    private static boolean hasValidWeapon(ItemStack stack) {
        // Subclasses of SwordItem and AxeItem from other mods also count as valid weapons.
        return stack.getItem() instanceof SwordItem || stack.getItem() instanceof AxeItem;
    }
}
