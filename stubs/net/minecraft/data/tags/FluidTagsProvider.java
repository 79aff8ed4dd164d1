// Stand-in for Minecraft's FluidTagsProvider (NeoForge's constructor): fluid tags, entries named by the fluid's registry id.
package net.minecraft.data.tags;

import java.util.concurrent.CompletableFuture;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.data.PackOutput;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.material.Fluid;
import net.neoforged.neoforge.common.data.ExistingFileHelper;

public abstract class FluidTagsProvider extends IntrinsicHolderTagsProvider<Fluid> {
    public FluidTagsProvider(PackOutput output, CompletableFuture<HolderLookup.Provider> provider, String modId,
                             ExistingFileHelper existingFileHelper) {
        super(output, Registries.FLUID, provider,
                fluid -> ResourceKey.create(Registries.FLUID, BuiltInRegistries.FLUID.getKey(fluid)), modId, existingFileHelper);
    }
}
