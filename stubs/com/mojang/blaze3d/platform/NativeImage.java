// Stand-in for Blaze3D's NativeImage: an image in memory, its pixels kept as the game packs them (ABGR).
package com.mojang.blaze3d.platform;

public class NativeImage implements AutoCloseable {
    private final int width;
    private int[] pixels;

    public NativeImage(int width, int height, boolean useCalloc) {
        this.width = width;
        this.pixels = new int[width * height];
    }

    public void setPixelRGBA(int x, int y, int abgr) {
        if (pixels == null) throw new IllegalStateException("Image is not allocated.");
        // Unlike the game, there is no bounds check, so an x past the width wraps into the next
        // row.
        pixels[y * width + x] = abgr;
    }

    @Override
    public void close() {
        pixels = null;
    }
}
