/*
 * Part blocks follow the core's forming rules, since each is given StationLayout.FORMING through a
 * supplier.
 */
package com.pelvilor.ryzergen.machine.fission;

import com.pelvilor.ryzergen.machine.StructureBlock;

/** A casing, vessel, port or reserve block of the fission station, {@link #FORMED} while the station stands. */
public class StationPartBlock extends StructureBlock {
    public StationPartBlock(Properties properties) {
        super(properties, () -> StationLayout.FORMING);
    }
}
