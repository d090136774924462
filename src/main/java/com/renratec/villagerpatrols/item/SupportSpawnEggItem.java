package com.renratec.villagerpatrols.item;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.SpawnEggItem;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.gameevent.GameEvent;

/**
 * A spawn egg whose mob is chosen and prepared by the entity support code. The egg's own type only
 * keys its tint; the egg is used up only when the spawn succeeded.
 */
public abstract class SupportSpawnEggItem extends SpawnEggItem {
    protected SupportSpawnEggItem(EntityType<? extends Mob> tintType, int backgroundColor, int highlightColor, Item.Properties properties) {
        super(tintType, backgroundColor, highlightColor, properties);
    }

    /** Spawns and prepares the mob at pos; true when it was spawned. */
    protected abstract boolean spawn(ServerLevel level, ItemStack stack, @Nullable Player player, BlockPos pos, boolean offsetUp);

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
        if (spawn(level, stack, context.getPlayer(), pos, !clicked.equals(pos) && face == Direction.UP)) {
            stack.consume(1, context.getPlayer());
            level.gameEvent(context.getPlayer(), GameEvent.ENTITY_PLACE, clicked);
        }
        return InteractionResult.CONSUME;
    }
}
