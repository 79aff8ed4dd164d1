package com.pelvilor.ryzergen.datagen;

import com.pelvilor.ryzergen.registry.ModItems;

import net.minecraft.core.Holder;
import net.minecraft.data.PackOutput;
import net.minecraft.world.item.BlockItem;
import net.neoforged.neoforge.client.model.generators.ItemModelProvider;
import net.neoforged.neoforge.common.data.ExistingFileHelper;

/**
 * Generates the item-model JSONs for every item the mod registers.
 *
 * <p>Every item that is not a {@code BlockItem} gets a single {@code basicItem} model;
 * block items are left out here.
 *
 * <p>Each {@code basicItem} call reads {@code assets/ryzergen/textures/item/<id>.png}, which
 * must exist.
 */
public class ModItemModelProvider extends ItemModelProvider {

    public ModItemModelProvider(PackOutput output, ExistingFileHelper existingFileHelper) {
        super(output, "ryzergen", existingFileHelper);
    }

    @Override
    protected void registerModels() {
        // Every entry in ModItems.ITEMS is covered, so a new item needs only its texture at
        // textures/item/<id>.png. Without that texture, generation fails.
        ModItems.ITEMS.getEntries().stream()
                .map(Holder::value)
                .filter(item -> !(item instanceof BlockItem))
                .forEach(this::basicItem);
    }
}
