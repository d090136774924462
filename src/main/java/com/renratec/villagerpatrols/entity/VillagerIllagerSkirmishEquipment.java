/*
 * Tags and arms the fighters of villager skirmish groups with a sword or an axe. A mob counts as
 * such a fighter only when its persistent data marks it as an event entity, with one of five group
 * types and the villager fighter role. ensureSkirmishWeapon is the entry point that keeps the main
 * hand armed: it prefers the weapon already held, then a weapon remembered in persistent data,
 * then a random wooden or stone one. The held-weapon path and equipWeapon both zero the hand drop
 * chances and record the weapon's registry id and saved stack, so a later call can restore it once
 * the hand is empty.
 */
package com.renratec.villagerpatrols.entity;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.AxeItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.SwordItem;

public final class VillagerIllagerSkirmishEquipment {
    /**
     * Group types accepted by the one-argument checks. The two-argument overloads compare against
     * whatever string is passed in.
     */
    public static final String GROUP_TYPE = "villager_illager_skirmish";
    public static final String ZOMBIE_GROUP_TYPE = "villager_zombie_skirmish";
    public static final String SPIDER_GROUP_TYPE = "villager_spider_skirmish";
    public static final String ORC_GROUP_TYPE = "villager_orc_skirmish";
    public static final String BANDIT_GROUP_TYPE = "villager_bandit_skirmish";
    private static final String GROUP_ROLE = "villager_fighter";
    private static final String TAG_EVENT_ENTITY = "villagerpatrols_event_entity";
    private static final String TAG_GROUP_TYPE = "villagerpatrols_group_type";
    private static final String TAG_GROUP_ROLE = "villagerpatrols_group_role";
    private static final String TAG_WEAPON = "villagerpatrols_skirmish_weapon";
    private static final String TAG_PERSISTENT_MAIN_HAND = "PersistentMainHand";
    private static final String TAG_SLIMPATCH_COMBAT_MODE = "SlimPatchCombatMode";
    /**
     * When true, ensureSkirmishWeapon leaves the hands untouched after setting the combat mode.
     */
    private static final String TAG_MANUAL_MAINHAND_OVERRIDE = "villagerpatrols_manual_mainhand_override";
    /**
     * Share of random weapons that are stone. The axe or sword choice is a separate, even roll.
     */
    private static final float STONE_WEAPON_CHANCE = 0.30F;

    private VillagerIllagerSkirmishEquipment() {
    }

    public static boolean isSkirmishFighter(final Mob mob) {
        // True only for supported fighters holding a sword or an axe. shouldRestoreWeapon is its
        // complement among supported fighters.
        return isSupportedSkirmishFighter(mob) && hasValidWeapon(mob.getMainHandItem());
    }

    public static boolean shouldRestoreWeapon(final Mob mob) {
        return isSupportedSkirmishFighter(mob) && !hasValidWeapon(mob.getMainHandItem());
    }

    public static boolean isSupportedSkirmishFighter(final Mob mob) {
        // Missing tags read as false or as an empty string, so an untagged mob fails these checks.
        return mob.getPersistentData().getBoolean(TAG_EVENT_ENTITY)
                && isSupportedGroupType(mob.getPersistentData().getString(TAG_GROUP_TYPE))
                && GROUP_ROLE.equals(mob.getPersistentData().getString(TAG_GROUP_ROLE));
    }

    public static boolean isSkirmishFighter(final Mob mob, final String groupType) {
        return isSupportedSkirmishFighter(mob, groupType) && hasValidWeapon(mob.getMainHandItem());
    }

    public static boolean isSupportedSkirmishFighter(final Mob mob, final String groupType) {
        return mob.getPersistentData().getBoolean(TAG_EVENT_ENTITY)
                && groupType.equals(mob.getPersistentData().getString(TAG_GROUP_TYPE))
                && GROUP_ROLE.equals(mob.getPersistentData().getString(TAG_GROUP_ROLE));
    }

    public static void ensureSkirmishWeapon(final Mob mob) {
        if (!isSupportedSkirmishFighter(mob)) {
            return;
        }

        // Written before the manual override check, so overridden fighters still get this mode
        // while keeping their own main hand.
        mob.getPersistentData().putString(TAG_SLIMPATCH_COMBAT_MODE, "AGGRESSIVE");

        if (mob.getPersistentData().getBoolean(TAG_MANUAL_MAINHAND_OVERRIDE)) {
            return;
        }

        // A held weapon wins over the stored one. Remembering it again keeps the stored record
        // matching the hand.
        if (hasValidWeapon(mob.getMainHandItem())) {
            rememberWeapon(mob, mob.getMainHandItem());
            mob.setDropChance(EquipmentSlot.MAINHAND, 0.0F);
            mob.setDropChance(EquipmentSlot.OFFHAND, 0.0F);
            return;
        }

        // An empty result covers no record, an unparsable id or a non-weapon item. Each of these
        // falls back to a random weapon.
        final ItemStack storedWeapon = getStoredWeapon(mob);
        if (storedWeapon.isEmpty()) {
            equipRandomWeapon(mob);
            return;
        }

        equipWeapon(mob, storedWeapon);
    }

    /**
     * Does not check the group tags, so it arms any mob it is given.
     */
    public static void equipRandomWeapon(final Mob mob) {
        // Two independent rolls. With the 0.30 stone chance, the odds are stone axe 15%, stone
        // sword 15%, wooden axe 35% and wooden sword 35%.
        final boolean stone = mob.getRandom().nextFloat() < STONE_WEAPON_CHANCE;
        final boolean axe = mob.getRandom().nextBoolean();
        ItemStack weapon;
        if (stone) {
            weapon = axe ? new ItemStack(Items.STONE_AXE) : new ItemStack(Items.STONE_SWORD);
        } else {
            weapon = axe ? new ItemStack(Items.WOODEN_AXE) : new ItemStack(Items.WOODEN_SWORD);
        }
        equipWeapon(mob, weapon);
    }

    private static boolean hasValidWeapon(final ItemStack stack) {
        // Checks only the item class, so every sword or axe passes regardless of material.
        return stack.getItem() instanceof SwordItem || stack.getItem() instanceof AxeItem;
    }

    private static boolean isSupportedGroupType(final String groupType) {
        return GROUP_TYPE.equals(groupType)
                || ZOMBIE_GROUP_TYPE.equals(groupType)
                || SPIDER_GROUP_TYPE.equals(groupType)
                || ORC_GROUP_TYPE.equals(groupType)
                || BANDIT_GROUP_TYPE.equals(groupType);
    }

    private static void equipWeapon(final Mob mob, final ItemStack weapon) {
        // A copy goes into the slot so the caller's stack is not shared with the mob. The off hand
        // is emptied so the mob holds a single weapon.
        mob.setItemSlot(EquipmentSlot.MAINHAND, weapon.copy());
        mob.setItemSlot(EquipmentSlot.OFFHAND, ItemStack.EMPTY);
        mob.setDropChance(EquipmentSlot.MAINHAND, 0.0F);
        mob.setDropChance(EquipmentSlot.OFFHAND, 0.0F);
        rememberWeapon(mob, weapon);
    }

    private static void rememberWeapon(final Mob mob, final ItemStack weapon) {
        if (!hasValidWeapon(weapon)) {
            // Clearing both records makes getStoredWeapon return empty, so the next restore falls
            // back to a random weapon.
            mob.getPersistentData().remove(TAG_WEAPON);
            mob.getPersistentData().remove(TAG_PERSISTENT_MAIN_HAND);
            return;
        }

        final ResourceLocation key = BuiltInRegistries.ITEM.getKey(weapon.getItem());
        mob.getPersistentData().putString(TAG_WEAPON, key.toString());
        // The full stack is saved alongside the plain id. getStoredWeapon rebuilds only from the
        // id, as a fresh stack of that item.
        final CompoundTag persistentMainHand = (CompoundTag) weapon.copy().save(mob.registryAccess());
        mob.getPersistentData().put(TAG_PERSISTENT_MAIN_HAND, persistentMainHand);
    }

    private static ItemStack getStoredWeapon(final Mob mob) {
        final String storedWeapon = mob.getPersistentData().getString(TAG_WEAPON);
        if (storedWeapon.isEmpty()) {
            return ItemStack.EMPTY;
        }

        final ResourceLocation key = ResourceLocation.tryParse(storedWeapon);
        if (key == null) {
            return ItemStack.EMPTY;
        }

        final Item item = BuiltInRegistries.ITEM.get(key);
        // The item registry resolves unknown ids to air, so this check rejects ids that have no
        // registered item.
        if (item == Items.AIR) {
            return ItemStack.EMPTY;
        }

        final ItemStack stack = new ItemStack(item);
        if (!hasValidWeapon(stack)) {
            return ItemStack.EMPTY;
        }
        return stack;
    }
}
