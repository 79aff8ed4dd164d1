/*
 * Pours a bucket of water per tick into each neighbour's fluid handler; its package-level pour
 * helper is shared with the sodium tank.
 */
package com.pelvilor.ryzergen.creative;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.Fluids;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;

/** Endless water, a bucket a tick to each side. */
public class CreativeWaterTankBlock extends CreativeSourceBlock {
    public CreativeWaterTankBlock(Properties properties) {
        super(properties);
    }

    @Override
    protected void feed(Level level, BlockPos target, Direction side) {
        pour(level, target, side, Fluids.WATER);
    }

    static void pour(Level level, BlockPos target, Direction side, Fluid fluid) {
        // A null handler means the neighbour takes no fluid on that face, and nothing is poured.
        IFluidHandler handler = level.getCapability(Capabilities.FluidHandler.BLOCK, target, side);
        // Offers 1000 mB, executed rather than simulated; the handler keeps what fits, and the
        // source holds no stock that could run out.
        if (handler != null) handler.fill(new FluidStack(fluid, 1000), IFluidHandler.FluidAction.EXECUTE);
    }
}
