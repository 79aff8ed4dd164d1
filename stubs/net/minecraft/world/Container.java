// Stand-in for Minecraft's host type: a fixed row of item slots.
package net.minecraft.world;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public interface Container {
    int getContainerSize();

    ItemStack getItem(int slot);

    void setItem(int slot, ItemStack stack);

    /**
     * Marks changed even when nothing is taken, unlike Minecraft's SimpleContainer, which does so
     * only for a non-empty result.
     */
    default ItemStack removeItem(int slot, int amount) {
        ItemStack taken = getItem(slot).split(amount);
        setChanged();
        return taken;
    }

    default void setChanged() {
    }

    default void clearContent() {
        for (int i = 0; i < getContainerSize(); i++) setItem(i, ItemStack.EMPTY);
    }

    default int countItem(Item item) {
        int count = 0;
        for (int i = 0; i < getContainerSize(); i++) if (getItem(i).is(item)) count += getItem(i).getCount();
        return count;
    }
}
