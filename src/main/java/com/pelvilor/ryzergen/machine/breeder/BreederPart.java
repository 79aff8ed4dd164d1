/*
 * Maps each kind of breeder cell to its registered block. The block is held as a supplier and
 * resolved on every call to block().
 */
package com.pelvilor.ryzergen.machine.breeder;

import com.pelvilor.ryzergen.registry.ModBlocks;

import java.util.function.Supplier;

import net.minecraft.world.level.block.Block;

/** What each cell of the breeder holds. */
public enum BreederPart {
    CORE(ModBlocks.BREEDER_CORE),
    CASING(ModBlocks.BREEDER_CASING),
    BLANKET(ModBlocks.BREEDER_BLANKET),
    PORT(ModBlocks.BREEDER_PORT);

    private final Supplier<? extends Block> block;

    BreederPart(Supplier<? extends Block> block) {
        this.block = block;
    }

    public Block block() {
        return block.get();
    }
}
