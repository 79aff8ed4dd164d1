/*
 * Base container menu for unformed multiblock controllers. It lays out the parts store, the
 * player's inventory and hotbar, and adds the controller's synced data slots. Subclasses pass the
 * store (the controller's own on the server, one made by store on the client), the data and its
 * size, and the controller block class and reach that keep the menu open. Slots run parts first,
 * then inventory, then hotbar, and quickMoveStack relies on that order.
 */
package com.pelvilor.ryzergen.machine;

import java.util.function.Predicate;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.neoforged.neoforge.items.ItemStackHandler;
import net.neoforged.neoforge.items.SlotItemHandler;

/**
 * The menu of an unformed multiblock's controller: its parts store as a 3x3 left of the build readout,
 * the player's inventory below, and the build data the controller syncs. Each machine's menu adds
 * only how it reads that data and which items are its parts.
 */
public abstract class BuildMenu extends AbstractContainerMenu {
    /**
     * The store whose slots come first; count reads it on either side.
     */
    protected final ItemStackHandler parts;
    /**
     * Synced through data slots; subclasses read it to show the build state.
     */
    protected final ContainerData data;
    private final ContainerLevelAccess access;
    /**
     * stillValid closes the menu once the block at the controller's position is no longer an
     * instance of this class.
     */
    private final Class<? extends Block> controller;
    private final double reach;

    /** {@code controller} and {@code reach}: the block the menu stays open on, and from how far. */
    protected BuildMenu(MenuType<?> type, int containerId, Inventory inventory, ItemStackHandler parts,
            ContainerData data, int dataCount, ContainerLevelAccess access, Class<? extends Block> controller,
            double reach) {
        super(type, containerId);
        // Throws when data holds fewer values than dataCount, so a subclass can read every index
        // below dataCount.
        checkContainerDataCount(data, dataCount);
        this.parts = parts;
        this.data = data;
        this.access = access;
        this.controller = controller;
        this.reach = reach;
        for (int i = 0; i < parts.getSlots(); i++) {
            // Three parts per row from x 8, 18 pixels apart: slot 4 sits in column 1, row 1, at
            // (26, 35).
            addSlot(new SlotItemHandler(parts, i, 8 + i % 3 * 18, 17 + i / 3 * 18));
        }
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                // Inventory slots 9 to 35 fill three rows from y 84; the hotbar, slots 0 to 8,
                // comes last at y 142.
                addSlot(new Slot(inventory, col + row * 9 + 9, 8 + col * 18, 84 + row * 18));
            }
        }
        for (int col = 0; col < 9; col++) {
            addSlot(new Slot(inventory, col, 8 + col * 18, 142));
        }
        // Values change on the server and reach the client through these slots.
        addDataSlots(data);
    }

    /** A client's empty parts store, taking only parts as the controller's own does. */
    protected static ItemStackHandler store(int size, Predicate<ItemStack> part) {
        // Size and item test must match the controller's store so slot indices and shift-clicks
        // behave alike on both sides.
        return new ItemStackHandler(size) {
            @Override
            public boolean isItemValid(int slot, ItemStack stack) {
                return part.test(stack);
            }
        };
    }

    /** Items in the parts store that pass the test, counted from the slots so the client sees them too. */
    protected int count(Predicate<ItemStack> counted) {
        // Example: slots with 5 and 3 matching items and 9 of another give 8.
        int count = 0;
        for (int i = 0; i < parts.getSlots(); i++) {
            ItemStack stack = parts.getStackInSlot(i);
            count += counted.test(stack) ? stack.getCount() : 0;
        }
        return count;
    }

    /** Parts go back to the player; the player's parts go in, as the store takes only parts. */
    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        Slot slot = slots.get(index);
        if (!slot.hasItem()) {
            return ItemStack.EMPTY;
        }
        ItemStack stack = slot.getItem();
        ItemStack original = stack.copy();
        // Indices below store are the parts store; everything from store to the end belongs to the
        // player.
        int store = parts.getSlots();
        // From the store, items go to the player's slots, filling from the last slot (the hotbar
        // end) backward. From the player, they go into the store from its first slot, whose item
        // test turns non-parts away.
        boolean moved = index < store
                ? moveItemStackTo(stack, store, slots.size(), true)
                : moveItemStackTo(stack, 0, store, false);
        if (!moved) {
            // EMPTY tells the caller nothing more can move, which ends its repeated shift-click
            // loop.
            return ItemStack.EMPTY;
        }
        // A fully moved stack clears the slot; a partial move leaves the rest and marks the slot
        // changed.
        if (stack.isEmpty()) {
            slot.setByPlayer(ItemStack.EMPTY);
        } else {
            slot.setChanged();
        }
        // The copy taken before the move, since moveItemStackTo shrank stack in place.
        return original;
    }

    @Override
    public boolean stillValid(Player player) {
        // With no level to check, evaluate falls back to true, so the client never closes on its
        // own. The server checks that the controller block still stands and the player is within
        // reach.
        return access.evaluate((level, pos) -> controller.isInstance(level.getBlockState(pos).getBlock())
                && player.canInteractWithBlock(pos, reach), true);
    }
}
