/*
 * Declares what a drill renderer reads: visibility, facing, running phase, progress sampled by
 * game time and partial tick, layer, centre, a heating test, a clock and a mesh slot.
 */
package com.pelvilor.ryzergen.machine.drill;

import com.pelvilor.ryzergen.machine.MachineClock;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.BlockGetter;

/** What a renderer may read off the drill. */
public interface MegaDrillView {
    boolean drillShown();

    Direction drillFacing();

    boolean drillRunning();

    DrillPhase drillPhase();

    float drillProgress(long time, float partialTick);

    float drillElapsed(long time, float partialTick);

    int drillLayer();

    BlockPos drillCentre();

    boolean drillHeats(BlockGetter level, BlockPos pos, int dx, int dz);

    MachineClock drillClock();

    /**
     * Getter and setter pair that holds an untyped mesh object for the caller.
     */
    Object drillMesh();

    void drillMesh(Object mesh);
}
