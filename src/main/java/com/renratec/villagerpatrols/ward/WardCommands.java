/*
 * Adds the operator command fantasyfactions remove mobs, which clears mod mobs in a cube around
 * the calling player, sized by the configured ward banner radius, and reports how many were
 * removed.
 */
package com.renratec.villagerpatrols.ward;

import com.renratec.villagerpatrols.Config;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

public final class WardCommands {
    private WardCommands() {
    }

    public static void register(RegisterCommandsEvent event) {
        CommandDispatcher<CommandSourceStack> dispatcher = event.getDispatcher();
        // The requirement of permission level 2 sits on the mobs literal, so sources below that
        // level cannot run it.
        dispatcher.register(
                Commands.literal("fantasyfactions")
                        .then(Commands.literal("remove")
                                .then(Commands.literal("mobs")
                                        .requires(source -> source.hasPermission(2))
                                        .executes(context -> removeMobs(context.getSource())))
                        )
        );
    }

    private static int removeMobs(CommandSourceStack source) throws CommandSyntaxException {
        // Throws a CommandSyntaxException when the source is not a player, such as the server
        // console, so the command fails with an error message.
        ServerPlayer player = source.getPlayerOrException();
        int removed = WardMobRemovalService.removeMobs(
                player.serverLevel(),
                player.blockPosition(),
                Config.wardBannerRadius()
        );

        if (removed > 0) {
            source.sendSuccess(
                    () -> Component.translatable(
                            "message.villagerpatrols.ward.remove_mobs.removed",
                            removed
                    ),
                    false
            );
        } else {
            source.sendSuccess(
                    () -> Component.translatable(
                            "message.villagerpatrols.ward.remove_mobs.none"
                    ),
                    false
            );
        }

        // The count becomes the command result, readable for example by command blocks or execute
        // store.
        return removed;
    }
}
