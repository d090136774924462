/*
 * A plain item that adds nothing to the base Item behaviour.
 */
package com.renratec.villagerpatrols.item;

import net.minecraft.world.item.Item;

public class LuteItem extends Item {
    public LuteItem(Properties properties) {
        super(properties);
    }
}
