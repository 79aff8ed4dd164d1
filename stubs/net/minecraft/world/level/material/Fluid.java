// Stand-in for Minecraft's host class: a kind of fluid.
package net.minecraft.world.level.material;

import net.minecraft.core.registries.BuiltInRegistries;

public class Fluid {
    public FluidState defaultFluidState() {
        return new FluidState(this);
    }

    public boolean isSame(Fluid other) {
        return this == other;
    }

    @Override
    public String toString() {
        return String.valueOf(BuiltInRegistries.FLUID.getKey(this));
    }
}
