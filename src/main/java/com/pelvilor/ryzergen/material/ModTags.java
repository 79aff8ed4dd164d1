/*
 * Holds the item tag key the mega drill checks; the key only names ryzergen:mega_drill_keeps, and
 * its contents come from data.
 */
package com.pelvilor.ryzergen.material;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;

/** The mod's own tags; their members are in data/ryzergen/tags, so datapacks can change them. */
public final class ModTags {
    /**
     * Drops the mega drill keeps from blocks that are not ores (everything else a burst breaks is
     * destroyed): gems, raw metals and the like that ordinary rock can yield.
     */
    public static final TagKey<Item> MEGA_DRILL_KEEPS = TagKey.create(Registries.ITEM,
            ResourceLocation.fromNamespaceAndPath("ryzergen", "mega_drill_keeps"));

    /**
     * No instances; the class only holds constants.
     */
    private ModTags() {}
}
