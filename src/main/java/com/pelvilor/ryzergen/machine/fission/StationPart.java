/*
 * Gives each station part its block through a registry supplier, which is resolved only when
 * block() is called.
 */
package com.pelvilor.ryzergen.machine.fission;

import com.pelvilor.ryzergen.registry.ModBlocks;

import java.util.function.Supplier;

import net.minecraft.world.level.block.Block;

/** What each cell of the station holds. */
public enum StationPart {
    CORE(ModBlocks.STATION_CORE),
    CASING(ModBlocks.STATION_CASING),
    VESSEL(ModBlocks.STATION_VESSEL),
    PORT(ModBlocks.STATION_PORT);

    private final Supplier<? extends Block> block;

    StationPart(Supplier<? extends Block> block) {
        this.block = block;
    }

    public Block block() {
        return block.get();
    }
}
