/*
 * Picks a gender at random, asks HealerEntitySupport for the friendly entity type for that gender,
 * and spawns it through that type's own spawn path as a spawn-egg spawn. The new entity then goes
 * back to HealerEntitySupport for preparation with the same gender flag. The base egg consumes the
 * item only when this method returns true.
 */
package com.renratec.villagerpatrols.item;

import com.renratec.villagerpatrols.ModEntities;
import com.renratec.villagerpatrols.entity.HealerEntitySupport;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * Spawns a healer of a random gender, of the type HealerEntitySupport resolves, so with SlimPatch
 * loaded the egg makes a SlimPatch villager healer.
 */
public class HealerSpawnEggItem extends SupportSpawnEggItem {
    public HealerSpawnEggItem(int backgroundColor, int highlightColor, Item.Properties properties) {
        super(ModEntities.MALE_HEALER.get(), backgroundColor, highlightColor, properties);
    }

    @Override
    protected boolean spawn(ServerLevel level, ItemStack stack, @Nullable Player player, BlockPos pos, boolean offsetUp) {
        // One flag feeds both the type lookup and the preparation, so the two steps cannot
        // disagree on gender.
        boolean female = level.getRandom().nextBoolean();
        Entity entity = HealerEntitySupport.resolveFriendlyType(level, female)
                .spawn(level, stack, player, pos, MobSpawnType.SPAWN_EGG, true, offsetUp);
        // A null entity means nothing was spawned; the false result below then leaves the egg in
        // the player's hand.
        if (entity != null) {
            HealerEntitySupport.prepareSpawnedEntity(entity, female, true);
        }
        return entity != null;
    }
}
