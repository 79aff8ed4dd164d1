// Stand-in for brigadier's dispatcher: registered literal trees, run word by word.
package com.mojang.brigadier;

import java.util.ArrayList;
import java.util.List;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.LiteralCommandNode;

public class CommandDispatcher<S> {
    private final List<LiteralCommandNode<S>> roots = new ArrayList<>();

    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> node = command.build();
        roots.add(node);
        return node;
    }

    /**
     * Follows the words down the tree; the last node reached must run something its source may use. A
     * first word nothing knows, or a command that stops short, is unknown or incomplete; a later word
     * that fits no branch is an incorrect argument.
     */
    public int execute(String input, S source) throws CommandSyntaxException {
        List<LiteralCommandNode<S>> level = roots;
        LiteralCommandNode<S> node = null;
        int cursor = 0;
        // Only literal words are matched, and brigadier's typed arguments have no counterpart
        // here.
        for (String word : input.split(" ")) {
            LiteralCommandNode<S> next = null;
            for (LiteralCommandNode<S> candidate : level) {
                // Two roots with the same word stay apart and the later registered one wins here,
                // whereas brigadier merges them into one node.
                if (candidate.literal().equals(word) && candidate.requirement().test(source)) next = candidate;
            }
            if (next == null && node != null) throw new CommandSyntaxException("Incorrect argument for command", input, cursor);
            if (next == null) throw new CommandSyntaxException("Unknown or incomplete command, see below for error", input, cursor);
            node = next;
            level = next.children();
            cursor += word.length() + 1;
        }
        if (node.command() == null) {
            throw new CommandSyntaxException("Unknown or incomplete command, see below for error", input, input.length());
        }
        return node.command().run(new CommandContext<>(source));
    }
}
