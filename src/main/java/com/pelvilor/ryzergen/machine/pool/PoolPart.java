/*
 * Ties each role in the pool layout to its registered block, which the supplier looks up only when
 * block() is called.
 */
package com.pelvilor.ryzergen.machine.pool;

import com.pelvilor.ryzergen.registry.ModBlocks;

import java.util.function.Supplier;

import net.minecraft.world.level.block.Block;

/** What each cell of the cooling pool holds. */
public enum PoolPart {
    CONTROLLER(ModBlocks.POOL_CONTROLLER),
    WALL(ModBlocks.POOL_WALL),
    RACK(ModBlocks.POOL_RACK);

    private final Supplier<? extends Block> block;

    PoolPart(Supplier<? extends Block> block) {
        this.block = block;
    }

    public Block block() {
        return block.get();
    }
}
