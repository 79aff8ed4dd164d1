package com.pelvilor.ryzergen.machine.fission;

import com.pelvilor.ryzergen.machine.StructureBlock;

/** The fission station's core, which the station is laid out from and faces the way it does. */
public class StationCoreBlock extends StructureBlock.Faced {
    public StationCoreBlock(Properties properties) {
        super(properties, () -> StationLayout.FORMING);
    }
}
