/*
 * Assigns and maintains hand equipment for mobs that persistent data marks as members of the armed
 * traveler group event. equipRandomLoadout rolls a sword and a shield. It fills both hands and
 * records the sword's item id, a saved copy of the stack and the shield flag in the mob's
 * persistent data. ensureEquipment runs only for supported mobs and uses that record. It keeps a
 * held sword recorded, restores a lost one and makes the offhand match the shield flag. Both paths
 * zero the hand drop chances and write the same two SlimPatch tags.
 */
package com.renratec.villagerpatrols.entity;

import com.renratec.villagerpatrols.compat.SlimPatchCompat;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.SwordItem;

public final class ArmedTravelerEquipment {
    /**
     * Main-hand roll: a draw below 0.70 gives a stone sword, any other draw an iron one, so a roll
     * of 0.42 is stone and 0.85 is iron.
     */
    private static final float STONE_SWORD_CHANCE = 0.70F;
    /**
     * Independent second draw: below 0.25 the mob also gets a shield, so about one in four carries
     * one.
     */
    private static final float SHIELD_CHANCE = 0.25F;

    /**
     * The event and group-type keys are only read in this class, while the weapon, shield and
     * main-hand keys are written here and form the stored loadout.
     */
    private static final String TAG_EVENT_ENTITY = "villagerpatrols_event_entity";
    private static final String TAG_GROUP_TYPE = "villagerpatrols_group_type";
    private static final String TAG_WEAPON = "villagerpatrols_armed_traveler_weapon";
    private static final String TAG_SHIELD = "villagerpatrols_armed_traveler_shield";
    private static final String TAG_PERSISTENT_MAIN_HAND = "PersistentMainHand";

    private ArmedTravelerEquipment() {
    }

    /**
     * Both conditions must hold; a missing boolean key reads as false and a missing string as
     * empty, so an untagged mob is never supported.
     */
    public static boolean isSupported(Mob mob) {
        return mob.getPersistentData().getBoolean(TAG_EVENT_ENTITY)
                && "armed_traveler_group_world_event".equals(mob.getPersistentData().getString(TAG_GROUP_TYPE));
    }

    /**
     * Does not check isSupported, so any mob passed in gets the loadout and its record.
     */
    public static void equipRandomLoadout(Mob mob) {
        ItemStack weapon = mob.getRandom().nextFloat() < STONE_SWORD_CHANCE
                ? new ItemStack(Items.STONE_SWORD)
                : new ItemStack(Items.IRON_SWORD);
        boolean shield = mob.getRandom().nextFloat() < SHIELD_CHANCE;
        equipLoadout(mob, weapon, shield);
    }

    /**
     * Intended for repeated calls. Returns at once for unsupported mobs, and otherwise restores
     * the recorded state instead of rolling a new one.
     */
    public static void ensureEquipment(Mob mob) {
        if (!isSupported(mob)) {
            return;
        }

        // A sword currently in hand is re-recorded, so a mob that picked up a different sword
        // keeps that one as its new stored weapon.
        if (hasValidWeapon(mob.getMainHandItem())) {
            rememberWeapon(mob, mob.getMainHandItem());
        } else {
            // Without a sword in hand, a copy of the stored one goes back in the slot; if nothing
            // usable is stored, the main hand is left as it is.
            ItemStack storedWeapon = getStoredWeapon(mob);
            if (!storedWeapon.isEmpty()) {
                mob.setItemSlot(EquipmentSlot.MAINHAND, storedWeapon.copy());
                SlimPatchCompat.trySetPersistentMainHand(mob, storedWeapon);
            }
        }

        // The stored shield flag decides the offhand. When set, a shield is put back if missing;
        // when unset, any offhand item is cleared, including picked-up items.
        if (mob.getPersistentData().getBoolean(TAG_SHIELD)) {
            if (!mob.getOffhandItem().is(Items.SHIELD)) {
                mob.setItemSlot(EquipmentSlot.OFFHAND, new ItemStack(Items.SHIELD));
            }
        } else if (!mob.getOffhandItem().isEmpty()) {
            mob.setItemSlot(EquipmentSlot.OFFHAND, ItemStack.EMPTY);
        }

        // Reapplied on every call, so these values hold even if something changed them after the
        // initial loadout.
        mob.setDropChance(EquipmentSlot.MAINHAND, 0.0F);
        mob.setDropChance(EquipmentSlot.OFFHAND, 0.0F);
        mob.getPersistentData().putString("SlimPatchCombatMode", "PASSIVE");
        mob.getPersistentData().putBoolean("slimpatch_skip_natural_family_spawn", true);
    }

    /**
     * The slot gets a copy, so the caller's stack stays separate from the equipped one; the shield
     * flag is stored after the weapon so both describe the same loadout.
     */
    private static void equipLoadout(Mob mob, ItemStack weapon, boolean shield) {
        mob.setItemSlot(EquipmentSlot.MAINHAND, weapon.copy());
        mob.setItemSlot(EquipmentSlot.OFFHAND, shield ? new ItemStack(Items.SHIELD) : ItemStack.EMPTY);
        mob.setDropChance(EquipmentSlot.MAINHAND, 0.0F);
        mob.setDropChance(EquipmentSlot.OFFHAND, 0.0F);
        mob.getPersistentData().putString("SlimPatchCombatMode", "PASSIVE");
        mob.getPersistentData().putBoolean("slimpatch_skip_natural_family_spawn", true);
        rememberWeapon(mob, weapon);
        mob.getPersistentData().putBoolean(TAG_SHIELD, shield);
        SlimPatchCompat.trySetPersistentMainHand(mob, weapon);
    }

    /**
     * A non-sword clears both weapon keys, so getStoredWeapon later returns EMPTY and
     * ensureEquipment will not restore anything.
     */
    private static void rememberWeapon(Mob mob, ItemStack weapon) {
        if (!hasValidWeapon(weapon)) {
            mob.getPersistentData().remove(TAG_WEAPON);
            mob.getPersistentData().remove(TAG_PERSISTENT_MAIN_HAND);
            return;
        }

        // Only the registry id is stored under the weapon key; this is what getStoredWeapon
        // rebuilds from.
        ResourceLocation key = BuiltInRegistries.ITEM.getKey(weapon.getItem());
        mob.getPersistentData().putString(TAG_WEAPON, key.toString());

        // The full stack, components included, is saved separately under PersistentMainHand; the
        // cast relies on the stack serialising to a compound tag.
        CompoundTag persistentMainHand = (CompoundTag) weapon.copy().save(mob.registryAccess());
        mob.getPersistentData().put(TAG_PERSISTENT_MAIN_HAND, persistentMainHand);
    }

    /**
     * Rebuilds a fresh single item from the id alone, without any stored components. It returns
     * EMPTY for a missing id, an unparseable id, an id that resolves to air, or an item that is no
     * longer a sword.
     */
    private static ItemStack getStoredWeapon(Mob mob) {
        String storedWeapon = mob.getPersistentData().getString(TAG_WEAPON);
        if (storedWeapon.isEmpty()) {
            return ItemStack.EMPTY;
        }

        ResourceLocation key = ResourceLocation.tryParse(storedWeapon);
        if (key == null) {
            return ItemStack.EMPTY;
        }

        Item item = BuiltInRegistries.ITEM.get(key);
        if (item == Items.AIR) {
            return ItemStack.EMPTY;
        }

        ItemStack weapon = new ItemStack(item);
        return hasValidWeapon(weapon) ? weapon : ItemStack.EMPTY;
    }

    /**
     * Any SwordItem subclass counts, so modded swords pass as well as vanilla ones.
     */
    private static boolean hasValidWeapon(ItemStack stack) {
        return stack.getItem() instanceof SwordItem;
    }
}
