// Stand-in for Minecraft's host type: a kind of recipe.
package net.minecraft.world.item.crafting;

public interface RecipeType<T extends Recipe<?>> {
    RecipeType<CraftingRecipe> CRAFTING = new RecipeType<>() {
        @Override
        public String toString() {
            return "crafting";
        }
    };
}
