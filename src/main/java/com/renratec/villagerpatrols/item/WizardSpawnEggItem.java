/*
 * Picks a gender at random, asks WizardEntitySupport for the friendly entity type for that gender,
 * and spawns it through that type's spawn path as a spawn-egg spawn. The new entity then goes back
 * to WizardEntitySupport for preparation with the same gender flag. The base egg consumes the item
 * only when this method returns true.
 */
package com.renratec.villagerpatrols.item;

import com.renratec.villagerpatrols.ModEntities;
import com.renratec.villagerpatrols.entity.WizardEntitySupport;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * Spawns a friendly wizard of a random gender, of the type WizardEntitySupport resolves, so with
 * SlimPatch loaded the egg makes a SlimPatch villager wizard.
 */
public class WizardSpawnEggItem extends SupportSpawnEggItem {
    public WizardSpawnEggItem(int backgroundColor, int highlightColor, Item.Properties properties) {
        super(ModEntities.MALE_WIZARD.get(), backgroundColor, highlightColor, properties);
    }

    @Override
    protected boolean spawn(ServerLevel level, ItemStack stack, @Nullable Player player, BlockPos pos, boolean offsetUp) {
        // One flag feeds both the type lookup and the preparation, so the two steps cannot
        // disagree on gender.
        boolean female = level.getRandom().nextBoolean();
        Entity entity = WizardEntitySupport.resolveFriendlyType(level, female)
                .spawn(level, stack, player, pos, MobSpawnType.SPAWN_EGG, true, offsetUp);
        // A null entity means nothing was spawned; the false result below then keeps the egg in
        // hand.
        if (entity != null) {
            WizardEntitySupport.prepareSpawnedEntity(entity, female, true);
        }
        return entity != null;
    }
}
