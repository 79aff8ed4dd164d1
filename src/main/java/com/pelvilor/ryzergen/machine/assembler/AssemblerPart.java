package com.pelvilor.ryzergen.machine.assembler;

import com.pelvilor.ryzergen.registry.ModBlocks;

import java.util.function.Supplier;

import net.minecraft.world.level.block.Block;

/**
 * The kinds of part the assembler is built from; see {@link AssemblerLayout#partAt}.
 */
public enum AssemblerPart {
    /** Every cell that is neither the controller nor the arm. */
    FRAME(() -> ModBlocks.ASSEMBLER_FRAME.get()),
    /** The arm, at {@code (1,1,1)}. */
    ARM(() -> ModBlocks.ASSEMBLER_ARM.get()),
    /** The controller, at {@code (1,0,0)}. */
    CONTROLLER(() -> ModBlocks.ASSEMBLER_CONTROLLER.get());

    /**
     * block() resolves the supplier on each call, so building the enum never reads the block
     * registry.
     */
    private final Supplier<Block> block;

    AssemblerPart(Supplier<Block> block) {
        this.block = block;
    }

    public Block block() {
        return block.get();
    }

}
