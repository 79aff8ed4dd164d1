// Stand-in for Minecraft's host class: a kind of fluid.
package net.minecraft.world.level.material;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.tags.TagData;
import net.minecraft.tags.TagKey;

public class Fluid {
    public FluidState defaultFluidState() {
        return new FluidState(this);
    }

    public boolean isSame(Fluid other) {
        return this == other;
    }

    public boolean is(TagKey<Fluid> tag) {
        return TagData.contains("fluid", tag.location(), BuiltInRegistries.FLUID.getKey(this));
    }

    @Override
    public String toString() {
        return String.valueOf(BuiltInRegistries.FLUID.getKey(this));
    }
}
