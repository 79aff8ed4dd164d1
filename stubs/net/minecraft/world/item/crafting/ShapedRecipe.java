// Stand-in for Minecraft's host class: a crafting recipe laid out in a pattern, matched as drawn or mirrored.
package net.minecraft.world.item.crafting;

import java.util.List;

import net.minecraft.core.HolderLookup;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class ShapedRecipe implements CraftingRecipe {
    private final int width;
    private final int height;
    /** Row by row; Ingredient.EMPTY for a blank cell. */
    private final List<Ingredient> ingredients;
    private final ItemStack result;

    /**
     * Takes the grid directly; Minecraft's constructor takes a group, a category, a
     * ShapedRecipePattern, the result and a notification flag.
     */
    public ShapedRecipe(int width, int height, List<Ingredient> ingredients, ItemStack result) {
        this.width = width;
        this.height = height;
        this.ingredients = ingredients;
        this.result = result;
    }

    @Override
    public boolean matches(CraftingInput input, Level level) {
        return input.width() == width && input.height() == height && (matches(input, false) || matches(input, true));
    }

    private boolean matches(CraftingInput input, boolean mirrored) {
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                Ingredient wanted = ingredients.get((mirrored ? width - 1 - x : x) + y * width);
                if (!wanted.test(input.getItem(x, y))) return false;
            }
        }
        return true;
    }

    @Override
    public ItemStack assemble(CraftingInput input, HolderLookup.Provider registries) {
        return result.copy();
    }
}
