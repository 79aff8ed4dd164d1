// Stand-in for Minecraft's host class: an advancement's condition on the player; none is made here.
package net.minecraft.advancements.critereon;

public class ContextAwarePredicate {
}
