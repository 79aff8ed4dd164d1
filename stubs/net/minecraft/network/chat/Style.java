// Stand-in for Minecraft's host class: an immutable text style.
package net.minecraft.network.chat;

import net.minecraft.resources.ResourceLocation;

public record Style(Integer color, Boolean bold, Boolean italic, ResourceLocation font) {
    public static final Style EMPTY = new Style(null, null, null, null);

    /**
     * Kept as given; Minecraft's TextColor keeps only the low 24 bits.
     */
    public Style withColor(int rgb) {
        return new Style(rgb, bold, italic, font);
    }

    public Style withBold(Boolean value) {
        return new Style(color, value, italic, font);
    }

    public Style withItalic(Boolean value) {
        return new Style(color, bold, value, font);
    }

    public Style withFont(ResourceLocation value) {
        return new Style(color, bold, italic, value);
    }
}
