// Stand-in for Minecraft's host class: the recipes a world knows, here a few of vanilla's, as the game's data would give.
package net.minecraft.world.item.crafting;

import java.util.List;
import java.util.Optional;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;

public class RecipeManager {
    /** Vanilla's #planks, as far as the stand-in has planks. */
    private static final Ingredient PLANKS = Ingredient.of(Items.OAK_PLANKS, Items.BIRCH_PLANKS);

    /**
     * Vanilla's RecipeManager is filled from data-pack recipes on reload; here the set is fixed to
     * these three, so no other recipe is ever found.
     */
    public static final RecipeManager VANILLA = new RecipeManager(List.of(
            shaped("stick", 1, 2, new ItemStack(Items.STICK, 4), PLANKS, PLANKS),
            shaped("crafting_table", 2, 2, new ItemStack(Items.CRAFTING_TABLE), PLANKS, PLANKS, PLANKS, PLANKS),
            shaped("torch", 1, 2, new ItemStack(Items.TORCH, 4), Ingredient.of(Items.COAL), Ingredient.of(Items.STICK))));

    private final List<RecipeHolder<?>> recipes;

    public RecipeManager(List<RecipeHolder<?>> recipes) {
        this.recipes = recipes;
    }

    private static RecipeHolder<?> shaped(String name, int width, int height, ItemStack result, Ingredient... cells) {
        return new RecipeHolder<>(ResourceLocation.withDefaultNamespace(name), new ShapedRecipe(width, height, List.of(cells), result));
    }

    /** The first recipe of the type that matches the input. */
    @SuppressWarnings("unchecked")
    public <I, T extends Recipe<I>> Optional<RecipeHolder<T>> getRecipeFor(RecipeType<T> type, I input, Level level) {
        for (RecipeHolder<?> holder : recipes) {
            if (holder.value().getType() == type && ((T) holder.value()).matches(input, level)) return Optional.of((RecipeHolder<T>) holder);
        }
        return Optional.empty();
    }
}
