/*
 * Adds the fluid tag provider and the item model provider to the data generator when the gather
 * event fires on the mod bus.
 */
package com.pelvilor.ryzergen.datagen;

import net.minecraft.data.DataGenerator;
import net.minecraft.data.PackOutput;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.common.data.ExistingFileHelper;
import net.neoforged.neoforge.data.event.GatherDataEvent;

/**
 * Adds the mod's data providers when the host gathers data: tags are server data, item models
 * client resources, so each runs only when its side is generated.
 */
@EventBusSubscriber(modid = "ryzergen", bus = EventBusSubscriber.Bus.MOD)
public final class DataGenerators {
    private DataGenerators() {}

    @SubscribeEvent
    public static void gatherData(GatherDataEvent event) {
        DataGenerator generator = event.getGenerator();
        PackOutput output = generator.getPackOutput();
        // Lets the providers check that the files they refer to exist.
        ExistingFileHelper files = event.getExistingFileHelper();
        // addProvider's first argument decides whether the provider runs: tags only when server
        // data is generated, models only for client resources.
        generator.addProvider(event.includeServer(), new ModFluidTagsProvider(output, event.getLookupProvider(), files));
        generator.addProvider(event.includeClient(), new ModItemModelProvider(output, files));
    }
}
