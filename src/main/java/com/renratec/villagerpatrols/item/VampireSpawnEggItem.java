/*
 * Draws one SpawnChoice from VampireEntitySupport, spawns that choice's entity type at the given
 * position as a spawn-egg spawn, and passes the same choice back for preparation. The type that
 * spawns and the setup it receives therefore always come from one decision. A true result lets the
 * base egg consume one item.
 */
package com.renratec.villagerpatrols.item;

import com.renratec.villagerpatrols.ModEntities;
import com.renratec.villagerpatrols.entity.VampireEntitySupport;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * Spawns what VampireEntitySupport chooses: half the time a hostile vampire, otherwise a friendly
 * vampire villager of a random gender.
 */
public class VampireSpawnEggItem extends SupportSpawnEggItem {
    public VampireSpawnEggItem(int backgroundColor, int highlightColor, Item.Properties properties) {
        super(ModEntities.VAMPIRE.get(), backgroundColor, highlightColor, properties);
    }

    @Override
    protected boolean spawn(ServerLevel level, ItemStack stack, @Nullable Player player, BlockPos pos, boolean offsetUp) {
        VampireEntitySupport.SpawnChoice choice = VampireEntitySupport.chooseSpawn(level);
        // The type spawned comes from the choice, so it can differ between uses of the same egg.
        Entity entity = choice.type().spawn(level, stack, player, pos, MobSpawnType.SPAWN_EGG, true, offsetUp);
        if (entity != null) {
            // Leaves the hostile vampire as it is.
            VampireEntitySupport.prepareSpawnedEntity(entity, choice, true);
        }
        // False on a null entity keeps the egg unconsumed.
        return entity != null;
    }
}
