// Stand-in for Minecraft's host class: the items on a crafting grid, trimmed to the box around the filled cells.
package net.minecraft.world.item.crafting;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.item.ItemStack;

public final class CraftingInput {
    public static final CraftingInput EMPTY = new CraftingInput(0, 0, List.of());

    private final int width;
    private final int height;
    private final List<ItemStack> items;

    private CraftingInput(int width, int height, List<ItemStack> items) {
        this.width = width;
        this.height = height;
        this.items = items;
    }

    /** The grid's items, row by row, cut down to the rows and columns that hold anything. */
    public static CraftingInput of(int width, int height, List<ItemStack> items) {
        int left = width, right = -1, top = height, bottom = -1;
        for (int i = 0; i < width * height; i++) {
            if (items.get(i).isEmpty()) continue;
            left = Math.min(left, i % width);
            right = Math.max(right, i % width);
            top = Math.min(top, i / width);
            bottom = Math.max(bottom, i / width);
        }
        if (right < 0) return EMPTY;
        List<ItemStack> trimmed = new ArrayList<>();
        for (int y = top; y <= bottom; y++) {
            for (int x = left; x <= right; x++) trimmed.add(items.get(x + y * width));
        }
        return new CraftingInput(right - left + 1, bottom - top + 1, trimmed);
    }

    public int width() {
        return width;
    }

    public int height() {
        return height;
    }

    public ItemStack getItem(int x, int y) {
        return items.get(x + y * width);
    }

    public int size() {
        return items.size();
    }
}
