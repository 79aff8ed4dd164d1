/*
 * Carries the controller's part slots and four build numbers to the build screen. From them it
 * reads, per part kind, the missing and stock counts, plus the formed flag and the blocked count.
 */
package com.pelvilor.ryzergen.battery.container;

import com.pelvilor.ryzergen.machine.BuildMenu;
import com.pelvilor.ryzergen.registry.ModMenus;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.inventory.SimpleContainerData;
import net.neoforged.neoforge.items.ItemStackHandler;

/**
 * The unformed controller's menu: its parts slots and the build data, so the build screen can say
 * per part kind what is missing and in stock, and whether the battery is formed or blocked.
 */
public class ContainerBuildMenu extends BuildMenu {
    /** Client constructor: the slots and numbers are filled by sync. */
    public ContainerBuildMenu(int containerId, Inventory inventory) {
        // Matches the server's slot count and item filter, so the client's slots accept the same
        // items; the data starts blank and there is no level access.
        this(containerId, inventory, store(ContainerBlockEntity.PART_SLOTS, stack -> ContainerBlockEntity.partFor(stack) != null),
                new SimpleContainerData(ContainerBlockEntity.DATA_COUNT), ContainerLevelAccess.NULL);
    }

    public ContainerBuildMenu(int containerId, Inventory inventory, ItemStackHandler parts, ContainerData data,
            ContainerLevelAccess access) {
        super(ModMenus.CONTAINER_BUILD.get(), containerId, inventory, parts, data, ContainerBlockEntity.DATA_COUNT,
                access, ContainerControllerBlock.class, 4.0);
    }

    /** Cells of this kind not yet standing. */
    public int missing(ContainerPart kind) {
        // Meant for FRAME and THERMAL, whose ordinals 0 and 1 are the data indices the survey
        // fills.
        return data.get(kind.ordinal());
    }

    /** Parts of this kind in the slots. */
    public int stock(ContainerPart kind) {
        // Counts through BuildMenu's count, matching stacks whose part is this kind.
        return count(stack -> ContainerBlockEntity.partFor(stack) == kind);
    }

    public boolean formed() {
        return data.get(ContainerBlockEntity.DATA_FORMED) != 0;
    }

    /** Missing cells something solid stands in. */
    public int blocked() {
        return data.get(ContainerBlockEntity.DATA_BLOCKED);
    }
}
