// Stand-in for brigadier's com.mojang.brigadier.context.CommandContext, written for this project; not brigadier's code.
package com.mojang.brigadier.context;

import java.util.List;

import com.mojang.brigadier.tree.CommandNode;

public class CommandContext<S> {
    private final S source;
    private final String input;

    public CommandContext(S source, String input, List<CommandNode<S>> nodes) {
        this.source = source;
        this.input = input;
    }

    public S getSource() {
        return source;
    }
}
