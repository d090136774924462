// Stand-in for brigadier's com.mojang.brigadier.tree.RootCommandNode, written for this project; not brigadier's code.
package com.mojang.brigadier.tree;

public class RootCommandNode<S> extends CommandNode<S> {
    public RootCommandNode() {
        super(null, source -> true);
    }

    @Override
    public String getName() {
        return "";
    }
}
