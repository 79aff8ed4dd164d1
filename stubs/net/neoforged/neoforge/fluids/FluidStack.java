// Stand-in for NeoForge's FluidStack: an amount of one fluid, in millibuckets.
package net.neoforged.neoforge.fluids;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.Fluids;

public final class FluidStack {
    public static final FluidStack EMPTY = new FluidStack(Fluids.EMPTY, 0);

    private final Fluid fluid;
    private int amount;

    public FluidStack(Fluid fluid, int amount) {
        this.fluid = fluid;
        this.amount = amount;
    }

    public Fluid getFluid() {
        return isEmpty() ? Fluids.EMPTY : fluid;
    }

    public int getAmount() {
        return isEmpty() ? 0 : amount;
    }

    public void setAmount(int amount) {
        if (this != EMPTY) this.amount = amount;
    }

    public void grow(int by) {
        setAmount(amount + by);
    }

    public void shrink(int by) {
        setAmount(amount - by);
    }

    public boolean isEmpty() {
        return fluid == Fluids.EMPTY || amount <= 0;
    }

    public boolean is(Fluid other) {
        return getFluid() == other;
    }

    public FluidStack copyWithAmount(int amount) {
        return isEmpty() ? EMPTY : new FluidStack(fluid, amount);
    }

    public static boolean isSameFluidSameComponents(FluidStack a, FluidStack b) {
        // Compares only the fluid, where NeoForge also requires equal data components.
        return a.getFluid() == b.getFluid();
    }

    public CompoundTag save(HolderLookup.Provider registries, CompoundTag into) {
        into.putString("id", String.valueOf(BuiltInRegistries.FLUID.getKey(getFluid())));
        into.putInt("amount", getAmount());
        return into;
    }

    public static FluidStack parseOptional(HolderLookup.Provider registries, CompoundTag tag) {
        Fluid fluid = BuiltInRegistries.FLUID.get(ResourceLocation.parse(tag.getString("id")));
        return fluid == null || tag.getInt("amount") <= 0 ? EMPTY : new FluidStack(fluid, tag.getInt("amount"));
    }

    @Override
    public String toString() {
        return getAmount() + " mB " + getFluid();
    }
}
