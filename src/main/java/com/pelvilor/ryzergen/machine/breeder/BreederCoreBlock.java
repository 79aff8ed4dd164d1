/*
 * Core block of the breeder. It hands its StructureBlock.Faced base a supplier of
 * BreederLayout.FORMING, the breeder's structure.
 */
package com.pelvilor.ryzergen.machine.breeder;

import com.pelvilor.ryzergen.machine.StructureBlock;

/** The breeder's core, which the breeder is laid out from and faces the way it does. */
public class BreederCoreBlock extends StructureBlock.Faced {
    public BreederCoreBlock(Properties properties) {
        super(properties, () -> BreederLayout.FORMING);
    }
}
