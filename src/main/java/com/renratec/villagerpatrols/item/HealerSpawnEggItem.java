package com.renratec.villagerpatrols.item;

import com.renratec.villagerpatrols.ModEntities;
import com.renratec.villagerpatrols.entity.HealerEntitySupport;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.SpawnEggItem;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.gameevent.GameEvent;

/**
 * Spawns a healer of a random gender, of the type HealerEntitySupport resolves, so with SlimPatch
 * loaded the egg makes a SlimPatch villager healer.
 */
public class HealerSpawnEggItem extends SpawnEggItem {
    public HealerSpawnEggItem(int backgroundColor, int highlightColor, Item.Properties properties) {
        // The male healer type only keys the egg's tint; useOn picks the type to spawn.
        super(ModEntities.MALE_HEALER.get(), backgroundColor, highlightColor, properties);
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
        boolean female = level.getRandom().nextBoolean();
        Entity entity = HealerEntitySupport.resolveFriendlyType(level, female)
                .spawn(level, stack, context.getPlayer(), pos, MobSpawnType.SPAWN_EGG, true, !clicked.equals(pos) && face == Direction.UP);
        if (entity != null) {
            HealerEntitySupport.prepareSpawnedEntity(entity, female, true);
            stack.consume(1, context.getPlayer());
            level.gameEvent(context.getPlayer(), GameEvent.ENTITY_PLACE, clicked);
        }
        return InteractionResult.CONSUME;
    }
}
