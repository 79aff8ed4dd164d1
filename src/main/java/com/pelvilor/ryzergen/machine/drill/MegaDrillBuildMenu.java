package com.pelvilor.ryzergen.machine.drill;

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
 * The unformed controller's menu: its parts store (frame only) and the build data the drill
 * counts, so the build screen can say what is missing, in stock, blocked or formed.
 */
public class MegaDrillBuildMenu extends AbstractContainerMenu {
    private final ItemStackHandler parts;
    private final ContainerData data;
    private final ContainerLevelAccess access;

    /** Client constructor: the slots and numbers are filled by sync. */
    public MegaDrillBuildMenu(int containerId, Inventory inventory) {
        this(containerId, inventory, new ItemStackHandler(MegaDrillBlockEntity.PART_SLOTS) {
            @Override
            public boolean isItemValid(int slot, ItemStack stack) {
                return MegaDrillBlockEntity.isPart(stack);
            }
        }, new SimpleContainerData(MegaDrillBlockEntity.DATA_COUNT), ContainerLevelAccess.NULL);
    }

    public MegaDrillBuildMenu(int containerId, Inventory inventory, ItemStackHandler parts, ContainerData data,
            ContainerLevelAccess access) {
        super(ModMenus.MEGA_DRILL_BUILD.get(), containerId);
        checkContainerDataCount(data, MegaDrillBlockEntity.DATA_COUNT);
        this.parts = parts;
        this.data = data;
        this.access = access;
        // The parts store: a 3x3 block left of the readout.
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

    /** Hull cells not yet frame. The drill stops counting once formed, when nothing is missing. */
    public int missing() {
        return formed() ? 0 : data.get(MegaDrillBlockEntity.DATA_MISSING);
    }

    /** Missing cells something solid stands in. */
    public int blocked() {
        return formed() ? 0 : data.get(MegaDrillBlockEntity.DATA_BLOCKED);
    }

    public boolean formed() {
        return data.get(MegaDrillBlockEntity.DATA_FORMED) != 0;
    }

    /** Frame in the parts store, counted from the slots so the client sees it too. */
    public int stock() {
        int stock = 0;
        for (int i = 0; i < parts.getSlots(); i++) {
            stock += parts.getStackInSlot(i).getCount();
        }
        return stock;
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
                : MegaDrillBlockEntity.isPart(stack) && moveItemStackTo(stack, 0, store, false);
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
        return access.evaluate((level, pos) -> level.getBlockState(pos).getBlock() instanceof MegaDrillControllerBlock
                && player.canInteractWithBlock(pos, 16.0), true);
    }
}
