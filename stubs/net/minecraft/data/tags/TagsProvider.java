// Stand-in for Minecraft's TagsProvider (with NeoForge's constructor): writes data/<ns>/tags/<registry>/<path>.json per tag.
package net.minecraft.data.tags;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.Registry;
import net.minecraft.data.CachedOutput;
import net.minecraft.data.DataProvider;
import net.minecraft.data.PackOutput;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.neoforged.neoforge.common.data.ExistingFileHelper;

public abstract class TagsProvider<T> implements DataProvider {
    private final PackOutput.PathProvider pathProvider;
    private final CompletableFuture<HolderLookup.Provider> lookupProvider;
    private final Map<ResourceLocation, List<ResourceLocation>> builders = new LinkedHashMap<>();

    protected TagsProvider(PackOutput output, ResourceKey<? extends Registry<T>> registryKey,
                           CompletableFuture<HolderLookup.Provider> lookupProvider, String modId, ExistingFileHelper existingFileHelper) {
        // modId and existingFileHelper are ignored here; the game records generated tags with the
        // helper.
        this.pathProvider = output.createPathProvider(PackOutput.Target.DATA_PACK, "tags/" + registryKey.location().getPath());
        this.lookupProvider = lookupProvider;
    }

    protected abstract void addTags(HolderLookup.Provider provider);

    protected TagAppender<T> tag(TagKey<T> tag) {
        return new TagAppender<>(builders.computeIfAbsent(tag.location(), id -> new ArrayList<>()));
    }

    @Override
    public CompletableFuture<?> run(CachedOutput output) {
        builders.clear();
        addTags(lookupProvider.join());
        // No entry is checked here; the game fails the run when an entry is missing from its
        // registry.
        builders.forEach((tag, entries) -> {
            JsonArray values = new JsonArray();
            entries.forEach(entry -> values.add(entry.toString()));
            JsonObject json = new JsonObject();
            json.add("values", values);
            DataProvider.saveStable(output, json, pathProvider.json(tag));
        });
        return CompletableFuture.completedFuture(null);
    }

    /** Adds entries to one tag, in the order given. */
    public static class TagAppender<T> {
        final List<ResourceLocation> entries;

        protected TagAppender(List<ResourceLocation> entries) {
            this.entries = entries;
        }

        public TagAppender<T> add(ResourceKey<T> key) {
            entries.add(key.location());
            return this;
        }
    }
}
