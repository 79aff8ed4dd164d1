// Stand-in for Minecraft's host class: what a recipe accepts in one cell.
package net.minecraft.world.item.crafting;

import java.util.Arrays;
import java.util.List;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;

public final class Ingredient {
    private final List<Item> items;

    private Ingredient(List<Item> items) {
        this.items = items;
    }

    public static Ingredient of(ItemLike... items) {
        return new Ingredient(Arrays.stream(items).map(ItemLike::asItem).toList());
    }

    /** An empty ingredient matches only an empty cell. */
    public boolean test(ItemStack stack) {
        return items.isEmpty() ? stack.isEmpty() : items.stream().anyMatch(stack::is);
    }
}
