/*
 * A plain block type for single machines, carrying the horizontal facing it inherits and nothing
 * more.
 */
package com.pelvilor.ryzergen.machine;

import net.minecraft.world.level.block.HorizontalDirectionalBlock;

/** A single machine that faces the one who placed it; its workings are not in this slice. */
public class MachineBlock extends HorizontalDirectionalBlock {
    public MachineBlock(Properties properties) {
        super(properties);
    }
}
