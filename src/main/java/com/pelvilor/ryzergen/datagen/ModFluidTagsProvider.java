/*
 * Writes fluid tag data during data generation: addTags puts the still and flowing form of each
 * mod fluid into that fluid's own tag, under the "ryzergen" namespace passed to the parent.
 */
package com.pelvilor.ryzergen.datagen;

import com.pelvilor.ryzergen.registry.ModFluids;

import java.util.concurrent.CompletableFuture;

import net.minecraft.core.HolderLookup;
import net.minecraft.data.PackOutput;
import net.minecraft.data.tags.FluidTagsProvider;
import net.neoforged.neoforge.common.Tags;
import net.neoforged.neoforge.common.data.ExistingFileHelper;

/**
 * Tags the mod's fluids. Steam also goes into the common gaseous tag.
 */
public class ModFluidTagsProvider extends FluidTagsProvider {

    public ModFluidTagsProvider(PackOutput output, CompletableFuture<HolderLookup.Provider> registries,
                                ExistingFileHelper existingFileHelper) {
        super(output, registries, "ryzergen", existingFileHelper);
    }

    @Override
    protected void addTags(HolderLookup.Provider provider) {
        // Both the source and the flowing fluid are added, so a tag check matches either form of
        // the fluid in the world.
        tag(ModFluids.STEAM_TAG)
                .add(ModFluids.STEAM.get())
                .add(ModFluids.FLOWING_STEAM.get());

        tag(ModFluids.SODIUM_TAG)
                .add(ModFluids.SODIUM.get())
                .add(ModFluids.FLOWING_SODIUM.get());

        tag(Tags.Fluids.GASEOUS)
                .add(ModFluids.STEAM.get())
                .add(ModFluids.FLOWING_STEAM.get());
    }
}
