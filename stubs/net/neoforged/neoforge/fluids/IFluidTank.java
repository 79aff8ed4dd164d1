// Stand-in for NeoForge's single-tank view.
package net.neoforged.neoforge.fluids;

public interface IFluidTank {
    FluidStack getFluid();

    int getFluidAmount();

    int getCapacity();

    boolean isFluidValid(FluidStack stack);
}
