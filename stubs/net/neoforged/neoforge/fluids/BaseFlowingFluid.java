// Stand-in for NeoForge's BaseFlowingFluid: a mod fluid's source and flowing forms, each knowing the other.
package net.neoforged.neoforge.fluids;

import java.util.function.Supplier;

import net.minecraft.world.level.material.FlowingFluid;
import net.minecraft.world.level.material.Fluid;

public abstract class BaseFlowingFluid extends FlowingFluid {
    private final Supplier<? extends Fluid> still;

    protected BaseFlowingFluid(Properties properties) {
        this.still = properties.still;
    }

    @Override
    public Fluid getSource() {
        return still.get();
    }

    public static class Source extends BaseFlowingFluid {
        public Source(Properties properties) {
            super(properties);
        }
    }

    public static class Flowing extends BaseFlowingFluid {
        public Flowing(Properties properties) {
            super(properties);
        }
    }

    public static class Properties {
        private final Supplier<? extends Fluid> still;

        public Properties(Supplier<? extends FluidType> fluidType, Supplier<? extends Fluid> still, Supplier<? extends Fluid> flowing) {
            // Only the source supplier is kept; NeoForge also keeps the fluid type and flowing
            // form for getFluidType and getFlowing.
            this.still = still;
        }
    }
}
