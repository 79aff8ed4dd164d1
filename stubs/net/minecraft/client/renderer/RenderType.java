// Stand-in for Minecraft's render types (no renderer is rebuilt): names only.
package net.minecraft.client.renderer;

import net.minecraft.resources.ResourceLocation;

public record RenderType(String name) {
    public static RenderType cutout() {
        return new RenderType("cutout");
    }

    public static RenderType entityTranslucent(ResourceLocation texture) {
        return new RenderType("entity_translucent " + texture);
    }
}
