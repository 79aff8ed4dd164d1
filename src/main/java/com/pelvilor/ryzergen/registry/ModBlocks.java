package com.pelvilor.ryzergen.registry;

import net.neoforged.neoforge.registries.DeferredRegister;

/** The mod's blocks. */
public final class ModBlocks {
    public static final DeferredRegister.Blocks BLOCKS = DeferredRegister.createBlocks("ryzergen");

    private ModBlocks() {}
}
