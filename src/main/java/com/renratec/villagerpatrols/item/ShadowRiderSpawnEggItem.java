/*
 * Hands the whole spawn to ShadowRiderMountSupport as a spawn-egg spawn and reports success as a
 * non-null result. The base useOn then consumes one egg and emits the placement event only on
 * success.
 */
package com.renratec.villagerpatrols.item;

import com.renratec.villagerpatrols.ModEntities;
import com.renratec.villagerpatrols.entity.ShadowRiderMountSupport;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * Spawns a shadow already riding its phantom mount. The egg is used up only when the whole pair
 * was spawned.
 */
public class ShadowRiderSpawnEggItem extends SupportSpawnEggItem {
    public ShadowRiderSpawnEggItem(int backgroundColor, int highlightColor, Item.Properties properties) {
        super(ModEntities.SHADOW_RIDER_SPAWN.get(), backgroundColor, highlightColor, properties);
    }

    @Override
    protected boolean spawn(ServerLevel level, ItemStack stack, @Nullable Player player, BlockPos pos, boolean offsetUp) {
        // The true flag and offsetUp are passed on unchanged from the base useOn; a null return
        // leaves the stack untouched.
        return ShadowRiderMountSupport.spawnMountedShadowRider(level, stack, player, pos, MobSpawnType.SPAWN_EGG, true, offsetUp) != null;
    }
}
