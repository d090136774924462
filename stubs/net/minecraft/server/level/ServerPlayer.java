// Stand-in for Minecraft 1.21.1's net.minecraft.server.level.ServerPlayer, written for this project; not the game's code.
package net.minecraft.server.level;

import com.mojang.logging.LogUtils;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import javax.annotation.Nullable;
import net.minecraft.commands.CommandSource;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.CanPlayerSleepEvent;
import org.slf4j.Logger;

/**
 * The server's player, without a connection: system messages are logged and kept in order; the hands' actions on
 * blocks and sleeping live here so the launcher can call them.
 */
public class ServerPlayer extends Player implements CommandSource {
    private static final Logger LOGGER = LogUtils.getLogger();
    private final MinecraftServer server;
    private final List<Component> receivedMessages = new ArrayList<>();

    public ServerPlayer(MinecraftServer server, ServerLevel level, String name) {
        super(level, level.getSharedSpawnPos(), 0.0F, name);
        this.server = server;
    }

    public ServerLevel serverLevel() {
        return (ServerLevel) this.level();
    }

    public void sendSystemMessage(Component message) {
        receivedMessages.add(message);
        LOGGER.info("[to {}] {}", getScoreboardName(), message.getString());
    }

    @Override
    public boolean acceptsSuccess() {
        return true;
    }

    @Override
    public boolean acceptsFailure() {
        return true;
    }

    @Override
    public boolean shouldInformAdmins() {
        return true;
    }

    /** Stand-in: the system messages this player received, oldest first. */
    public List<Component> getReceivedMessages() {
        return Collections.unmodifiableList(receivedMessages);
    }

    /**
     * Right-click on a block with the item in {@code hand}: the block's useItemOn, then (if it passes to the
     * default) useWithoutItem for the main hand, then the item's useOn (a BlockItem places, a spawn egg spawns).
     */
    public InteractionResult useItemOn(InteractionHand hand, BlockHitResult hit) {
        if (this.isSpectator()) {
            return InteractionResult.PASS;
        }
        ServerLevel level = serverLevel();
        BlockPos pos = hit.getBlockPos();
        BlockState state = level.getBlockState(pos);
        ItemStack stack = this.getItemInHand(hand);
        if (!this.isShiftKeyDown()) {
            ItemInteractionResult itemResult = state.useItemOn(stack, level, this, hand, hit);
            if (itemResult.consumesAction()) {
                return itemResult.result();
            }
            if (itemResult == ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION && hand == InteractionHand.MAIN_HAND) {
                InteractionResult blockResult = state.useWithoutItem(level, this, hit);
                if (blockResult.consumesAction()) {
                    return blockResult;
                }
            }
        }
        if (stack.isEmpty()) {
            return InteractionResult.PASS;
        }
        return stack.useOn(new UseOnContext(this, hand, hit));
    }

    /**
     * Tries to sleep at {@code pos}. The vanilla problem: NOT_POSSIBLE_NOW in the day; NOT_SAFE when a monster
     * within 8 blocks across and 5 up or down prevents rest (creative players skip that); then CanPlayerSleepEvent
     * may change it. Returns the final problem, or null after the player has lain down.
     */
    @Nullable
    public Player.BedSleepingProblem startSleepInBed(BlockPos pos) {
        Player.BedSleepingProblem problem = null;
        if (this.isSleeping() || !this.isAlive()) {
            problem = Player.BedSleepingProblem.OTHER_PROBLEM;
        } else if (this.level().isDay()) {
            problem = Player.BedSleepingProblem.NOT_POSSIBLE_NOW;
        } else if (!this.isCreative()) {
            Vec3 center = Vec3.atBottomCenterOf(pos);
            AABB box = new AABB(center.x - 8.0, center.y - 5.0, center.z - 8.0, center.x + 8.0, center.y + 5.0, center.z + 8.0);
            if (!this.level().getEntitiesOfClass(Monster.class, box, monster -> monster.isPreventingPlayerRest(this)).isEmpty()) {
                problem = Player.BedSleepingProblem.NOT_SAFE;
            }
        }
        CanPlayerSleepEvent event = NeoForge.EVENT_BUS.post(new CanPlayerSleepEvent(this, pos, problem));
        problem = event.getProblem();
        if (problem == null) {
            this.startSleeping(pos);
        }
        return problem;
    }
}
