// Stand-in for Minecraft's vanilla fluids.
package net.minecraft.world.level.material;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

public final class Fluids {
    public static final Fluid EMPTY = BuiltInRegistries.FLUID.register(ResourceLocation.withDefaultNamespace("empty"), new Fluid());
    /**
     * Lacks Minecraft's flowing water and lava fluids.
     */
    public static final FlowingFluid WATER = BuiltInRegistries.FLUID.register(ResourceLocation.withDefaultNamespace("water"), new FlowingFluid());

    private Fluids() {}
}
