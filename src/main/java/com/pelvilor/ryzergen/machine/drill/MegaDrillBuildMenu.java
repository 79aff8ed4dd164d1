/*
 * Backs the build screen of the unformed mega drill. It passes the frame store and the drill's
 * synced data to BuildMenu, then reads the missing, blocked and formed values back out of the data
 * by index.
 */
package com.pelvilor.ryzergen.machine.drill;

import com.pelvilor.ryzergen.machine.BuildMenu;
import com.pelvilor.ryzergen.registry.ModMenus;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.inventory.SimpleContainerData;
import net.neoforged.neoforge.items.ItemStackHandler;

/**
 * The unformed controller's menu: its parts store (frame only) and the build data the drill
 * counts, so the build screen can say what is missing, in stock, blocked or formed.
 */
public class MegaDrillBuildMenu extends BuildMenu {
    /** Client constructor: the slots and numbers are filled by sync. */
    public MegaDrillBuildMenu(int containerId, Inventory inventory) {
        // The client store filters its slots with MegaDrillBlockEntity.isPart.
        this(containerId, inventory, store(MegaDrillBlockEntity.PART_SLOTS, MegaDrillBlockEntity::isPart),
                new SimpleContainerData(MegaDrillBlockEntity.DATA_COUNT), ContainerLevelAccess.NULL);
    }

    public MegaDrillBuildMenu(int containerId, Inventory inventory, ItemStackHandler parts, ContainerData data,
            ContainerLevelAccess access) {
        // DATA_COUNT has to match the size of the client's SimpleContainerData above.
        super(ModMenus.MEGA_DRILL_BUILD.get(), containerId, inventory, parts, data, MegaDrillBlockEntity.DATA_COUNT,
                access, MegaDrillControllerBlock.class, 16.0);
    }

    /** Hull cells not yet frame. The drill stops counting once formed, when nothing is missing. */
    public int missing() {
        // Once formed, this returns 0 whatever the missing slot still holds.
        return formed() ? 0 : data.get(MegaDrillBlockEntity.DATA_MISSING);
    }

    /** Missing cells something solid stands in. */
    public int blocked() {
        // Read straight from the synced data, with no formed check.
        return data.get(MegaDrillBlockEntity.DATA_BLOCKED);
    }

    public boolean formed() {
        return data.get(MegaDrillBlockEntity.DATA_FORMED) != 0;
    }

    /** Frame in the parts store. */
    public int stock() {
        // Counts every stack in the store, relying on the store's filter to have admitted frame
        // only.
        return count(stack -> true);
    }
}
