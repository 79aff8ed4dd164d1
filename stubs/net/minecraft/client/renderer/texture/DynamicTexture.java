// Stand-in for Minecraft's host class: a texture drawn from an image the mod paints; nothing reaches a display,
// the pixels stay in the image.
package net.minecraft.client.renderer.texture;

import com.mojang.blaze3d.platform.NativeImage;

public class DynamicTexture extends AbstractTexture {
    private NativeImage pixels;

    public DynamicTexture(NativeImage pixels) {
        this.pixels = pixels;
    }

    /**
     * Sends nothing here, while Minecraft's copies the pixels to the GPU.
     */
    public void upload() {
    }

    @Override
    public void close() {
        if (pixels != null) pixels.close();
        pixels = null;
    }
}
