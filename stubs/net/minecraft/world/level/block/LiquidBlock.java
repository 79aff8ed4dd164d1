// Stand-in for Minecraft's host class: a block of standing fluid.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FlowingFluid;
import net.minecraft.world.level.material.FluidState;

public class LiquidBlock extends Block {
    private final FlowingFluid fluid;

    public LiquidBlock(FlowingFluid fluid, Properties properties) {
        super(properties.replaceable().noLootTable());
        this.fluid = fluid;
    }

    /**
     * Always the source state here; vanilla's picks the fluid state from the block's LEVEL
     * property.
     */
    @Override
    protected FluidState getFluidState(BlockState state) {
        return fluid.defaultFluidState();
    }
}
