// Stand-in for Minecraft's IntrinsicHolderTagsProvider: tags whose entries are given as the registered objects themselves.
package net.minecraft.data.tags;

import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.function.Function;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.Registry;
import net.minecraft.data.PackOutput;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.neoforged.neoforge.common.data.ExistingFileHelper;

public abstract class IntrinsicHolderTagsProvider<T> extends TagsProvider<T> {
    private final Function<T, ResourceKey<T>> keyExtractor;

    public IntrinsicHolderTagsProvider(PackOutput output, ResourceKey<? extends Registry<T>> registryKey,
                                       CompletableFuture<HolderLookup.Provider> lookupProvider, Function<T, ResourceKey<T>> keyExtractor,
                                       String modId, ExistingFileHelper existingFileHelper) {
        super(output, registryKey, lookupProvider, modId, existingFileHelper);
        this.keyExtractor = keyExtractor;
    }

    @Override
    protected IntrinsicTagAppender<T> tag(TagKey<T> tag) {
        return new IntrinsicTagAppender<>(super.tag(tag).entries, keyExtractor);
    }

    public static class IntrinsicTagAppender<T> extends TagAppender<T> {
        private final Function<T, ResourceKey<T>> keyExtractor;

        IntrinsicTagAppender(List<ResourceLocation> entries, Function<T, ResourceKey<T>> keyExtractor) {
            super(entries);
            this.keyExtractor = keyExtractor;
        }

        @Override
        public IntrinsicTagAppender<T> add(ResourceKey<T> key) {
            super.add(key);
            return this;
        }

        public IntrinsicTagAppender<T> add(T value) {
            return add(keyExtractor.apply(value));
        }
    }
}
