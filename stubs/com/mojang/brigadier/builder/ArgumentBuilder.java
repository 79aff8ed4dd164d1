// Stand-in for brigadier's node builder.
package com.mojang.brigadier.builder;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.tree.LiteralCommandNode;

public abstract class ArgumentBuilder<S, T extends ArgumentBuilder<S, T>> {
    protected final List<LiteralCommandNode<S>> children = new ArrayList<>();
    protected Predicate<S> requirement = source -> true;
    protected Command<S> command;

    protected abstract T getThis();

    public T then(ArgumentBuilder<S, ?> child) {
        // Children with the same word stay separate entries here, where brigadier merges them into
        // one node.
        children.add(child.build());
        return getThis();
    }

    public T requires(Predicate<S> requirement) {
        this.requirement = requirement;
        return getThis();
    }

    public T executes(Command<S> command) {
        this.command = command;
        return getThis();
    }

    public abstract LiteralCommandNode<S> build();
}
