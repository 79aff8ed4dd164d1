// Stand-in for NeoForge's common tags (c:); their members come from the stand-in's data/c/tags files.
package net.neoforged.neoforge.common;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.Block;

public final class Tags {
    private Tags() {}

    public static final class Blocks {
        public static final TagKey<Block> ORES = TagKey.create(Registries.BLOCK, ResourceLocation.fromNamespaceAndPath("c", "ores"));

        private Blocks() {}
    }

    public static final class Fluids {
        /** Fluids that are gases. */
        public static final TagKey<net.minecraft.world.level.material.Fluid> GASEOUS =
                TagKey.create(Registries.FLUID, ResourceLocation.fromNamespaceAndPath("c", "gaseous"));

        private Fluids() {}
    }
}
