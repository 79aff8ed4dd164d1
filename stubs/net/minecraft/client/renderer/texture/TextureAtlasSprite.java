// Stand-in for a sprite on a texture atlas; here each sprite fills its atlas.
package net.minecraft.client.renderer.texture;

import net.minecraft.resources.ResourceLocation;

public record TextureAtlasSprite(ResourceLocation name) {
    /**
     * Returns the fraction unchanged, while Minecraft maps it into the sprite's region of the
     * atlas.
     */
    public float getU(float fraction) {
        return fraction;
    }

    public float getV(float fraction) {
        return fraction;
    }
}
