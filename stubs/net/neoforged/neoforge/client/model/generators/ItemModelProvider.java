// Stand-in for NeoForge's ItemModelProvider (with its ModelProvider base folded in): writes assets/<ns>/models/item/<path>.json.
package net.neoforged.neoforge.client.model.generators;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.data.CachedOutput;
import net.minecraft.data.DataProvider;
import net.minecraft.data.PackOutput;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.neoforged.neoforge.common.data.ExistingFileHelper;

public abstract class ItemModelProvider implements DataProvider {
    public static final String ITEM_FOLDER = "item";

    protected final PackOutput output;
    protected final String modid;
    protected final ExistingFileHelper existingFileHelper;
    protected final Map<ResourceLocation, ItemModelBuilder> generatedModels = new LinkedHashMap<>();

    public ItemModelProvider(PackOutput output, String modid, ExistingFileHelper existingFileHelper) {
        this.output = output;
        this.modid = modid;
        this.existingFileHelper = existingFileHelper;
    }

    protected abstract void registerModels();

    /** The builder for a model path, under item/ unless the path names a folder; one per path. */
    public ItemModelBuilder getBuilder(String path) {
        ResourceLocation loc = path.contains(":") ? ResourceLocation.parse(path) : ResourceLocation.fromNamespaceAndPath(modid, path);
        if (!loc.getPath().contains("/")) loc = ResourceLocation.fromNamespaceAndPath(loc.getNamespace(), ITEM_FOLDER + "/" + loc.getPath());
        // Unlike NeoForge, the new model is not tracked with the file helper, so later existence
        // checks never see generated models.
        return generatedModels.computeIfAbsent(loc, at -> new ItemModelBuilder(at, existingFileHelper));
    }

    public ItemModelBuilder basicItem(Item item) {
        return basicItem(BuiltInRegistries.ITEM.getKey(item));
    }

    /** A flat item drawn from textures/item/<path>.png. */
    public ItemModelBuilder basicItem(ResourceLocation item) {
        return getBuilder(item.toString())
                .parent(ResourceLocation.withDefaultNamespace("item/generated"))
                .texture("layer0", ResourceLocation.fromNamespaceAndPath(item.getNamespace(), "item/" + item.getPath()));
    }

    @Override
    public CompletableFuture<?> run(CachedOutput cache) {
        generatedModels.clear();
        registerModels();
        for (ItemModelBuilder model : generatedModels.values()) {
            ResourceLocation loc = model.getLocation();
            DataProvider.saveStable(cache, model.toJson(), output.getOutputFolder(PackOutput.Target.RESOURCE_PACK)
                    .resolve(loc.getNamespace()).resolve("models").resolve(loc.getPath() + ".json"));
        }
        // The futures from saveStable are dropped, so this completes at once, where NeoForge's
        // provider completes only when all the writes have.
        return CompletableFuture.completedFuture(null);
    }
}
