// Stand-in for brigadier's literal node: a word, who may use it, what it runs, and the words after it.
package com.mojang.brigadier.tree;

import java.util.List;
import java.util.function.Predicate;

import com.mojang.brigadier.Command;

public record LiteralCommandNode<S>(String literal, Predicate<S> requirement, Command<S> command, List<LiteralCommandNode<S>> children) {
}
