// Stand-in for brigadier's com.mojang.brigadier.CommandDispatcher, written for this project; not brigadier's code.
package com.mojang.brigadier;

import java.util.ArrayList;
import java.util.List;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;

// Runs literal-only commands: each word must match a child the source may use (its requires
// predicate); the last matched node must have a command.
public class CommandDispatcher<S> {
    private static final SimpleCommandExceptionType UNKNOWN_COMMAND = new SimpleCommandExceptionType(new LiteralMessage("Unknown or incomplete command"));
    private static final SimpleCommandExceptionType UNKNOWN_ARGUMENT = new SimpleCommandExceptionType(new LiteralMessage("Incorrect argument for command"));
    private final RootCommandNode<S> root = new RootCommandNode<>();

    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> build = command.build();
        root.addChild(build);
        return build;
    }

    /**
     * Unlike brigadier, which parses the input first and then runs the parse result, this matches
     * and runs in one pass, following no redirects or forks.
     */
    public int execute(String input, S source) throws CommandSyntaxException {
        List<CommandNode<S>> nodes = new ArrayList<>();
        CommandNode<S> node = root;
        int cursor = 0;
        while (cursor < input.length()) {
            int end = input.indexOf(' ', cursor);
            if (end < 0) {
                end = input.length();
            }
            String word = input.substring(cursor, end);
            CommandNode<S> child = node.getChild(word);
            if (child == null || !child.canUse(source)) {
                SimpleCommandExceptionType type = node == root ? UNKNOWN_COMMAND : UNKNOWN_ARGUMENT;
                throw new CommandSyntaxException(type, new LiteralMessage(type.toString()), input, cursor);
            }
            nodes.add(child);
            node = child;
            cursor = end + 1;
        }
        if (node.getCommand() == null) {
            throw new CommandSyntaxException(UNKNOWN_COMMAND, new LiteralMessage(UNKNOWN_COMMAND.toString()), input, input.length());
        }
        // The context here gives only the source, not parsed arguments or a range as brigadier's
        // does.
        return node.getCommand().run(new CommandContext<>(source, input, nodes));
    }
}
