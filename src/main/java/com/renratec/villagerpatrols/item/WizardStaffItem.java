package com.renratec.villagerpatrols.item;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.Tier;

/**
 * The wizards' staff. It stays a SwordItem, so it fights as a melee weapon and counts as a kept
 * weapon for travelers.
 */
public class WizardStaffItem extends SwordItem {
    public WizardStaffItem(Tier tier, Item.Properties properties) {
        super(tier, properties);
    }
}
