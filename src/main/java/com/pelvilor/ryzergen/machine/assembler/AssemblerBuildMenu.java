package com.pelvilor.ryzergen.machine.assembler;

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
 * The menu of an unformed assembler: its nine parts slots, which the controller builds from, and
 * the build survey (parts missing, cells blocked, formed) from the controller's data.
 */
public class AssemblerBuildMenu extends AbstractContainerMenu {
    private final ContainerData data;
    private final ContainerLevelAccess access;

    /** The client's side: empty stores that the menu sync fills. */
    public AssemblerBuildMenu(int containerId, Inventory inventory) {
        this(containerId, inventory, new ItemStackHandler(AssemblerBlockEntity.PART_SLOTS),
                new SimpleContainerData(AssemblerBlockEntity.DATA_COUNT), ContainerLevelAccess.NULL);
    }

    public AssemblerBuildMenu(int containerId, Inventory inventory, ItemStackHandler parts, ContainerData data,
            ContainerLevelAccess access) {
        super(ModMenus.ASSEMBLER_BUILD.get(), containerId);
        checkContainerDataCount(data, AssemblerBlockEntity.DATA_COUNT);
        this.data = data;
        this.access = access;
        // The parts: a 3x3 on the left of the panel, beside the survey.
        for (int slot = 0; slot < AssemblerBlockEntity.PART_SLOTS; slot++) {
            addSlot(new SlotItemHandler(parts, slot, 8 + slot % 3 * 18, 17 + slot / 3 * 18));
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

    /**
     * Cells still without their part; the controller counts every non-frame part as an arm. Its
     * survey stops once formed, so a formed assembler reads as missing nothing.
     */
    public int missing(AssemblerPart part) {
        return formed() ? 0 : data.get(part == AssemblerPart.FRAME
                ? AssemblerBlockEntity.DATA_MISSING_FRAME : AssemblerBlockEntity.DATA_MISSING_ARM);
    }

    /** How many of this part wait in the parts slots. */
    public int stock(AssemblerPart part) {
        int count = 0;
        for (int slot = 0; slot < AssemblerBlockEntity.PART_SLOTS; slot++) {
            ItemStack stack = slots.get(slot).getItem();
            count += AssemblerBlockEntity.partFor(stack) == part ? stack.getCount() : 0;
        }
        return count;
    }

    public boolean formed() {
        return data.get(AssemblerBlockEntity.DATA_FORMED) != 0;
    }

    /** Missing cells taken by blocks the controller may not replace. */
    public int blocked() {
        return data.get(AssemblerBlockEntity.DATA_BLOCKED);
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        Slot slot = slots.get(index);
        if (!slot.hasItem()) return ItemStack.EMPTY;
        ItemStack stack = slot.getItem();
        ItemStack original = stack.copy();
        int partSlots = AssemblerBlockEntity.PART_SLOTS;
        // Parts go back to the player; the player's parts go in.
        boolean moved = index < partSlots
                ? moveItemStackTo(stack, partSlots, slots.size(), true)
                : AssemblerBlockEntity.partFor(stack) != null && moveItemStackTo(stack, 0, partSlots, false);
        if (!moved) return ItemStack.EMPTY;
        if (stack.isEmpty()) slot.setByPlayer(ItemStack.EMPTY);
        else slot.setChanged();
        return original;
    }

    @Override
    public boolean stillValid(Player player) {
        return access.evaluate((level, at) -> level.getBlockState(at).getBlock() instanceof AssemblerControllerBlock
                && player.canInteractWithBlock(at, 8), true);
    }
}
