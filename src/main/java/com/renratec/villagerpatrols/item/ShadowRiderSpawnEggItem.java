package com.renratec.villagerpatrols.item;

import com.renratec.villagerpatrols.ModEntities;
import com.renratec.villagerpatrols.entity.ShadowRiderMountSupport;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.SpawnEggItem;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.gameevent.GameEvent;

/**
 * Spawns a shadow already riding its phantom mount. The egg is used up only when the whole pair
 * was spawned.
 */
public class ShadowRiderSpawnEggItem extends SpawnEggItem {
    public ShadowRiderSpawnEggItem(int backgroundColor, int highlightColor, Item.Properties properties) {
        // The marker type only keys the egg's tint; useOn spawns the mounted pair instead.
        super(ModEntities.SHADOW_RIDER_SPAWN.get(), backgroundColor, highlightColor, properties);
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        if (!(context.getLevel() instanceof ServerLevel level)) {
            return InteractionResult.SUCCESS;
        }
        BlockPos clicked = context.getClickedPos();
        Direction face = context.getClickedFace();
        // Spawns inside a clicked block without collision (grass, snow), otherwise beside it.
        BlockPos pos = level.getBlockState(clicked).getCollisionShape(level, clicked).isEmpty() ? clicked : clicked.relative(face);
        ItemStack stack = context.getItemInHand();
        if (ShadowRiderMountSupport.spawnMountedShadowRider(level, stack, context.getPlayer(), pos, MobSpawnType.SPAWN_EGG,
                true, !clicked.equals(pos) && face == Direction.UP) != null) {
            stack.consume(1, context.getPlayer());
            level.gameEvent(context.getPlayer(), GameEvent.ENTITY_PLACE, clicked);
        }
        return InteractionResult.CONSUME;
    }
}
