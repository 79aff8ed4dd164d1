// Stand-in for Minecraft's host type: a recipe over some input.
package net.minecraft.world.item.crafting;

import net.minecraft.core.HolderLookup;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public interface Recipe<I> {
    boolean matches(I input, Level level);

    ItemStack assemble(I input, HolderLookup.Provider registries);

    RecipeType<?> getType();
}
