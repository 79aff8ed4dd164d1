/*
 * Lists the battery's part kinds, each resolving its block from the registry when asked. FRAME and
 * THERMAL must keep ordinals 0 and 1, which index the survey's missing counts and the build menu's
 * data.
 */
package com.pelvilor.ryzergen.battery.container;

import com.pelvilor.ryzergen.registry.ModBlocks;

import java.util.function.Supplier;

import net.minecraft.world.level.block.Block;

/**
 * The kinds of part the container battery is built from; see {@link ContainerLayout#partAt}.
 */
public enum ContainerPart {
    /** Every cell that is neither the controller nor the thermal unit: 70 of them. */
    FRAME(() -> ModBlocks.CONTAINER_FRAME.get()),
    /** One cell, in the middle of the end opposite the controller. */
    THERMAL(() -> ModBlocks.CONTAINER_THERMAL_UNIT.get()),
    /** The anchor cell. */
    CONTROLLER(() -> ModBlocks.CONTAINER_CONTROLLER.get());

    /** Resolved on each call, so making the enum never reads the block registry. */
    private final Supplier<Block> block;

    ContainerPart(Supplier<Block> block) {
        this.block = block;
    }

    /**
     * Each call goes through the supplier; nothing is cached here.
     */
    public Block block() {
        return block.get();
    }
}
