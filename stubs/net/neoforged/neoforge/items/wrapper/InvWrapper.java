// Stand-in for NeoForge's InvWrapper: a vanilla container's slots seen as an item handler, as pipes see a chest.
package net.neoforged.neoforge.items.wrapper;

import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.items.IItemHandlerModifiable;

public class InvWrapper implements IItemHandlerModifiable {
    private final Container inv;

    public InvWrapper(Container inv) {
        this.inv = inv;
    }

    @Override
    public int getSlots() {
        return inv.getContainerSize();
    }

    @Override
    public ItemStack getStackInSlot(int slot) {
        return inv.getItem(slot);
    }

    @Override
    public ItemStack insertItem(int slot, ItemStack stack, boolean simulate) {
        ItemStack here = inv.getItem(slot);
        if (stack.isEmpty() || !here.isEmpty() && !ItemStack.isSameItemSameComponents(here, stack)) return stack;
        int moved = Math.min(stack.getCount(), Math.min(64, stack.getMaxStackSize()) - here.getCount());
        if (moved <= 0) return stack;
        if (!simulate) inv.setItem(slot, stack.copyWithCount(here.getCount() + moved));
        return stack.copyWithCount(stack.getCount() - moved);
    }

    @Override
    public ItemStack extractItem(int slot, int amount, boolean simulate) {
        ItemStack here = inv.getItem(slot);
        if (here.isEmpty() || amount <= 0) return ItemStack.EMPTY;
        return simulate ? here.copyWithCount(Math.min(amount, here.getCount())) : inv.removeItem(slot, amount);
    }

    @Override
    public int getSlotLimit(int slot) {
        // Always 64 here, unlike NeoForge, which returns the container's getMaxStackSize().
        return 64;
    }

    @Override
    public boolean isItemValid(int slot, ItemStack stack) {
        // Always true here, unlike NeoForge, which asks the container's canPlaceItem.
        return true;
    }

    @Override
    public void setStackInSlot(int slot, ItemStack stack) {
        inv.setItem(slot, stack);
    }
}
