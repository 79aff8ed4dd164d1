// Stand-in for Minecraft's host class: a texture the texture manager holds.
package net.minecraft.client.renderer.texture;

public abstract class AbstractTexture implements AutoCloseable {
    /**
     * Does nothing here, while Minecraft's frees the texture's GPU id.
     */
    @Override
    public void close() {
    }
}
