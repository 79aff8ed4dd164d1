// Stand-in for Minecraft's host class: the fluid standing in a block.
package net.minecraft.world.level.material;

public class FluidState {
    private final Fluid fluid;

    public FluidState(Fluid fluid) {
        this.fluid = fluid;
    }

    public boolean isEmpty() {
        return fluid == Fluids.EMPTY;
    }

    public boolean isSource() {
        return !isEmpty() && !(fluid instanceof FlowingFluid f && f.getSource() != f);
    }

    public boolean isSourceOfType(Fluid type) {
        return isSource() && fluid == type;
    }
}
