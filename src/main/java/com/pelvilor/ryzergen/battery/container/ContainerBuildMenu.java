package com.pelvilor.ryzergen.battery.container;

import com.pelvilor.ryzergen.registry.ModMenus;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.items.ItemStackHandler;
import net.neoforged.neoforge.items.SlotItemHandler;

/**
 * The unformed controller's menu: its parts slots and the build data, so the build screen can say
 * per part kind what is missing and in stock, and whether the battery is formed or blocked.
 */
public class ContainerBuildMenu extends AbstractContainerMenu {
    private final ItemStackHandler parts;
    private final ContainerData data;
    private final ContainerLevelAccess access;

    /** Client constructor: the slots and numbers are filled by sync. */
    public ContainerBuildMenu(int containerId, Inventory inventory) {
        this(containerId, inventory, new ItemStackHandler(ContainerBlockEntity.PART_SLOTS) {
            @Override
            public boolean isItemValid(int slot, ItemStack stack) {
                return ContainerBlockEntity.partFor(stack) != null;
            }
        }, new SimpleContainerData(ContainerBlockEntity.DATA_COUNT), ContainerLevelAccess.NULL);
    }

    public ContainerBuildMenu(int containerId, Inventory inventory, ItemStackHandler parts, ContainerData data,
            ContainerLevelAccess access) {
        super(ModMenus.CONTAINER_BUILD.get(), containerId);
        checkContainerDataCount(data, ContainerBlockEntity.DATA_COUNT);
        this.parts = parts;
        this.data = data;
        this.access = access;
        // The parts slots: a 3x3 block left of the readout.
        for (int i = 0; i < parts.getSlots(); i++) {
            addSlot(new SlotItemHandler(parts, i, 8 + i % 3 * 18, 17 + i / 3 * 18));
        }
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                addSlot(new Slot(inventory, col + row * 9 + 9, 8 + col * 18, 84 + row * 18));
            }
        }
        for (int col = 0; col < 9; col++) {
            addSlot(new Slot(inventory, col, 8 + col * 18, 142));
        }
        addDataSlots(data);
    }

    /** Cells of this kind not yet standing. */
    public int missing(ContainerPart kind) {
        return data.get(kind.ordinal());
    }

    /** Parts of this kind in the slots, counted from the slots so the client sees it too. */
    public int stock(ContainerPart kind) {
        int stock = 0;
        for (int i = 0; i < parts.getSlots(); i++) {
            ItemStack stack = parts.getStackInSlot(i);
            stock += ContainerBlockEntity.partFor(stack) == kind ? stack.getCount() : 0;
        }
        return stock;
    }

    public boolean formed() {
        return data.get(ContainerBlockEntity.DATA_FORMED) != 0;
    }

    /** Missing cells something solid stands in. */
    public int blocked() {
        return data.get(ContainerBlockEntity.DATA_BLOCKED);
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        Slot slot = slots.get(index);
        if (!slot.hasItem()) {
            return ItemStack.EMPTY;
        }
        ItemStack stack = slot.getItem();
        ItemStack original = stack.copy();
        int store = parts.getSlots();
        boolean moved = index < store
                ? moveItemStackTo(stack, store, slots.size(), true)
                : ContainerBlockEntity.partFor(stack) != null && moveItemStackTo(stack, 0, store, false);
        if (!moved) {
            return ItemStack.EMPTY;
        }
        if (stack.isEmpty()) {
            slot.setByPlayer(ItemStack.EMPTY);
        } else {
            slot.setChanged();
        }
        return original;
    }

    @Override
    public boolean stillValid(Player player) {
        return access.evaluate((level, pos) -> level.getBlockState(pos).getBlock() instanceof ContainerControllerBlock
                && player.canInteractWithBlock(pos, 4.0), true);
    }
}
