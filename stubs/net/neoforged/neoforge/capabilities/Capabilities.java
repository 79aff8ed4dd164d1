// Stand-in for NeoForge's built-in capabilities.
package net.neoforged.neoforge.capabilities;

import org.jetbrains.annotations.Nullable;

import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.energy.IEnergyStorage;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import net.neoforged.neoforge.items.IItemHandler;

public final class Capabilities {
    private Capabilities() {}

    /**
     * Only the BLOCK forms are given in this stub; NeoForge also has ITEM and ENTITY capabilities.
     */
    public static final class ItemHandler {
        public static final BlockCapability<IItemHandler, @Nullable Direction> BLOCK =
                BlockCapability.create(ResourceLocation.fromNamespaceAndPath("neoforge", "item_handler"), IItemHandler.class, Direction.class);

        private ItemHandler() {}
    }

    public static final class EnergyStorage {
        public static final BlockCapability<IEnergyStorage, @Nullable Direction> BLOCK =
                BlockCapability.create(ResourceLocation.fromNamespaceAndPath("neoforge", "energy"), IEnergyStorage.class, Direction.class);

        private EnergyStorage() {}
    }

    public static final class FluidHandler {
        public static final BlockCapability<IFluidHandler, @Nullable Direction> BLOCK =
                BlockCapability.create(ResourceLocation.fromNamespaceAndPath("neoforge", "fluid_handler"), IFluidHandler.class, Direction.class);

        private FluidHandler() {}
    }
}
