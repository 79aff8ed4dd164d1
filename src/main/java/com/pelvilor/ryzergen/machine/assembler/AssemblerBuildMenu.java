/*
 * Backs the build screen of an unformed assembler. It passes a parts store and a synced data array
 * to the shared BuildMenu base, then reads the build survey back from that array by fixed index.
 * On the client both start empty and the menu sync fills them. On the server they are handed in by
 * the caller.
 */
package com.pelvilor.ryzergen.machine.assembler;

import com.pelvilor.ryzergen.machine.BuildMenu;
import com.pelvilor.ryzergen.registry.ModMenus;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.inventory.SimpleContainerData;
import net.neoforged.neoforge.items.ItemStackHandler;

/**
 * The menu of an unformed assembler: its nine parts slots, which the controller builds from, and
 * the build survey (parts missing, cells blocked, formed) from the controller's data.
 */
public class AssemblerBuildMenu extends BuildMenu {
    /** The client's side: empty stores that the menu sync fills. */
    public AssemblerBuildMenu(int containerId, Inventory inventory) {
        // The client store accepts only stacks for which partFor returns a part.
        this(containerId, inventory, store(AssemblerBlockEntity.PART_SLOTS, stack -> AssemblerBlockEntity.partFor(stack) != null),
                new SimpleContainerData(AssemblerBlockEntity.DATA_COUNT), ContainerLevelAccess.NULL);
    }

    public AssemblerBuildMenu(int containerId, Inventory inventory, ItemStackHandler parts, ContainerData data,
            ContainerLevelAccess access) {
        // DATA_COUNT tells the base how many synced values to expect, so it has to match the size
        // of the SimpleContainerData built on the client side.
        super(ModMenus.ASSEMBLER_BUILD.get(), containerId, inventory, parts, data, AssemblerBlockEntity.DATA_COUNT,
                access, AssemblerControllerBlock.class, 8);
    }

    /**
     * Cells still without their part; the controller counts every non-frame part as an arm. Its
     * survey stops once formed, so a formed assembler reads as missing nothing.
     */
    public int missing(AssemblerPart part) {
        // Any part other than FRAME, CONTROLLER included, reads the arm slot. For example,
        // missing(ARM) before forming returns whatever DATA_MISSING_ARM holds, and after forming
        // it returns 0.
        return formed() ? 0 : data.get(part == AssemblerPart.FRAME
                ? AssemblerBlockEntity.DATA_MISSING_FRAME : AssemblerBlockEntity.DATA_MISSING_ARM);
    }

    /** How many of this part wait in the parts slots. */
    public int stock(AssemblerPart part) {
        // Sums, over the parts slots, the stacks whose partFor result is exactly this part.
        return count(stack -> AssemblerBlockEntity.partFor(stack) == part);
    }

    public boolean formed() {
        // Any nonzero value in the formed slot counts as formed.
        return data.get(AssemblerBlockEntity.DATA_FORMED) != 0;
    }

    /** Missing cells taken by blocks the controller may not replace. */
    public int blocked() {
        return data.get(AssemblerBlockEntity.DATA_BLOCKED);
    }
}
