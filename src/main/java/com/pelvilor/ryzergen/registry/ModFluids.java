/*
 * Registers steam and sodium as fluid types and as source and flowing fluids, in two deferred
 * registers that register adds to the mod bus. Each fluid's holders and its
 * BaseFlowingFluid.Properties point at each other. The properties take the type and both fluid
 * holders, and the fluid suppliers read the properties when the registry fills. Two tag keys name
 * the fluids for checks that should match either form.
 */
package com.pelvilor.ryzergen.registry;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.material.Fluid;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.fluids.BaseFlowingFluid;
import net.neoforged.neoforge.fluids.FluidType;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

/**
 * The mod's fluids: steam and liquid sodium, each a source and a flowing form sharing one fluid type.
 * They have no bucket or block; they live in tanks and pipes.
 */
public final class ModFluids {
    public static final DeferredRegister<FluidType> FLUID_TYPES = DeferredRegister.create(NeoForgeRegistries.Keys.FLUID_TYPES, "ryzergen");
    public static final DeferredRegister<Fluid> FLUIDS = DeferredRegister.create(Registries.FLUID, "ryzergen");

    /**
     * FluidType.Properties.create() leaves every property at its default.
     */
    public static final DeferredHolder<FluidType, FluidType> STEAM_TYPE = FLUID_TYPES.register("steam", () -> new FluidType(FluidType.Properties.create()));
    public static final DeferredHolder<FluidType, FluidType> SODIUM_TYPE = FLUID_TYPES.register("sodium", () -> new FluidType(FluidType.Properties.create()));

    /**
     * The suppliers name ModFluids.STEAM_PROPERTIES, which is declared below. Java forbids a
     * simple-name forward reference in a static initializer, and the lambda runs only after class
     * initialization, when the field is set.
     */
    public static final DeferredHolder<Fluid, BaseFlowingFluid.Source> STEAM = FLUIDS.register("steam", () -> new BaseFlowingFluid.Source(ModFluids.STEAM_PROPERTIES));
    public static final DeferredHolder<Fluid, BaseFlowingFluid.Flowing> FLOWING_STEAM = FLUIDS.register("flowing_steam", () -> new BaseFlowingFluid.Flowing(ModFluids.STEAM_PROPERTIES));
    public static final DeferredHolder<Fluid, BaseFlowingFluid.Source> SODIUM = FLUIDS.register("sodium", () -> new BaseFlowingFluid.Source(ModFluids.SODIUM_PROPERTIES));
    public static final DeferredHolder<Fluid, BaseFlowingFluid.Flowing> FLOWING_SODIUM = FLUIDS.register("flowing_sodium", () -> new BaseFlowingFluid.Flowing(ModFluids.SODIUM_PROPERTIES));

    // Each form is made from properties naming both forms, so either can find the other once registered.
    private static final BaseFlowingFluid.Properties STEAM_PROPERTIES = new BaseFlowingFluid.Properties(STEAM_TYPE, STEAM, FLOWING_STEAM);
    /**
     * Declared after the fluid holders because the constructor takes them; the holders already
     * exist even though their fluids do not.
     */
    private static final BaseFlowingFluid.Properties SODIUM_PROPERTIES = new BaseFlowingFluid.Properties(SODIUM_TYPE, SODIUM, FLOWING_SODIUM);

    /** Both forms of each fluid; its members are in data/ryzergen/tags/fluid (made by ModFluidTagsProvider). */
    public static final TagKey<Fluid> STEAM_TAG = TagKey.create(Registries.FLUID, ResourceLocation.fromNamespaceAndPath("ryzergen", "steam"));
    public static final TagKey<Fluid> SODIUM_TAG = TagKey.create(Registries.FLUID, ResourceLocation.fromNamespaceAndPath("ryzergen", "sodium"));

    private ModFluids() {}

    /** Fluid types and fluids both fill on the mod bus. */
    public static void register(IEventBus modBus) {
        // Both registers must join the mod bus, or every holder here stays unresolved.
        FLUID_TYPES.register(modBus);
        FLUIDS.register(modBus);
    }
}
