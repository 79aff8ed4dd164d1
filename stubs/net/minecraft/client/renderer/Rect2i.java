// Stand-in for Minecraft's host class: a screen rectangle.
package net.minecraft.client.renderer;

public class Rect2i {
    /**
     * Drops its arguments, unlike Minecraft's, which keeps them for its getters.
     */
    public Rect2i(int x, int y, int width, int height) {
    }
}
