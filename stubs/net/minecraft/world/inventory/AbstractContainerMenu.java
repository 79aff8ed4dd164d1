// Stand-in for Minecraft's host class: a menu's slots, synced numbers, cursor stack and slot clicks.
package net.minecraft.world.inventory;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.Nullable;

import net.minecraft.core.NonNullList;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public abstract class AbstractContainerMenu {
    public final NonNullList<Slot> slots = NonNullList.create();
    private final List<DataSlot> dataSlots = new ArrayList<>();
    private final @Nullable MenuType<?> menuType;
    public final int containerId;
    private ItemStack carried = ItemStack.EMPTY;

    protected AbstractContainerMenu(@Nullable MenuType<?> menuType, int containerId) {
        this.menuType = menuType;
        this.containerId = containerId;
    }

    public MenuType<?> getType() {
        if (menuType == null) throw new UnsupportedOperationException("Unable to construct this menu by type");
        return menuType;
    }

    protected static void checkContainerDataCount(ContainerData data, int count) {
        if (data.getCount() < count) throw new IllegalArgumentException("Container data count " + data.getCount() + " is smaller than expected " + count);
    }

    protected Slot addSlot(Slot slot) {
        slot.index = slots.size();
        slots.add(slot);
        return slot;
    }

    protected DataSlot addDataSlot(DataSlot slot) {
        dataSlots.add(slot);
        return slot;
    }

    protected void addDataSlots(ContainerData data) {
        for (int i = 0; i < data.getCount(); i++) addDataSlot(DataSlot.forContainer(data, i));
    }

    /** The synced numbers, in the order they were added; the host copies them to the client's menu as shorts. */
    public List<DataSlot> dataSlots() {
        return dataSlots;
    }

    public void setData(int index, int value) {
        dataSlots.get(index).set(value);
    }

    public Slot getSlot(int index) {
        return slots.get(index);
    }

    public ItemStack getCarried() {
        return carried;
    }

    public void setCarried(ItemStack stack) {
        carried = stack;
    }

    public boolean clickMenuButton(Player player, int id) {
        return false;
    }

    public abstract ItemStack quickMoveStack(Player player, int index);

    public abstract boolean stillValid(Player player);

    /** The menu was closed: whatever is on the cursor goes back to the player. */
    public void removed(Player player) {
        if (!carried.isEmpty() && !player.getInventory().add(carried)) player.drop(carried, false);
        carried = ItemStack.EMPTY;
    }

    /** A left click (button 0) puts the cursor stack into the slot or picks the slot up; a quick move shift-clicks it. */
    public void clicked(int index, int button, ClickType type, Player player) {
        if (type == ClickType.QUICK_MOVE) {
            // Calls quickMoveStack once; the game keeps calling it while it returns a stack of the
            // item still in the slot.
            quickMoveStack(player, index);
            return;
        }
        // The button is ignored, so a right click acts as a left one; in the game a right click
        // picks up half a stack or places a single item.
        Slot slot = slots.get(index);
        ItemStack inSlot = slot.getItem();
        if (carried.isEmpty()) {
            if (!inSlot.isEmpty() && slot.mayPickup(player)) carried = slot.remove(inSlot.getCount());
        } else if (slot.mayPlace(carried)) {
            if (inSlot.isEmpty()) {
                slot.setByPlayer(carried.split(Math.min(carried.getCount(), slot.getMaxStackSize(carried))));
            } else if (ItemStack.isSameItemSameComponents(inSlot, carried)) {
                int moved = Math.min(carried.getCount(), slot.getMaxStackSize(inSlot) - inSlot.getCount());
                if (moved > 0) {
                    ItemStack merged = inSlot.copyWithCount(inSlot.getCount() + moved);
                    carried.shrink(moved);
                    slot.setByPlayer(merged);
                }
            } else if (carried.getCount() <= slot.getMaxStackSize(carried)) {
                ItemStack taken = slot.remove(inSlot.getCount());
                slot.setByPlayer(carried);
                carried = taken;
            }
        }
        if (carried.isEmpty()) carried = ItemStack.EMPTY;
    }

    /** Moves the stack into slots start..end-1, merging first, as shift-clicking does. */
    protected boolean moveItemStackTo(ItemStack stack, int start, int end, boolean reverse) {
        boolean moved = false;
        for (int pass = 0; pass < 2 && !stack.isEmpty(); pass++) {
            for (int n = 0; n < end - start && !stack.isEmpty(); n++) {
                Slot slot = slots.get(reverse ? end - 1 - n : start + n);
                ItemStack here = slot.getItem();
                if (pass == 0 && !here.isEmpty() && ItemStack.isSameItemSameComponents(here, stack)) {
                    int room = slot.getMaxStackSize(here) - here.getCount();
                    if (room > 0) {
                        int count = Math.min(room, stack.getCount());
                        here.grow(count);
                        stack.shrink(count);
                        slot.setChanged();
                        moved = true;
                    }
                } else if (pass == 1 && here.isEmpty() && slot.mayPlace(stack)) {
                    // Goes on filling further empty slots; the game's second pass places into the
                    // first suitable empty slot and stops there.
                    slot.setByPlayer(stack.split(Math.min(stack.getCount(), slot.getMaxStackSize(stack))));
                    moved = true;
                }
            }
        }
        return moved;
    }
}
