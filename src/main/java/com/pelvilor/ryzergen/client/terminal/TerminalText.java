package com.pelvilor.ryzergen.client.terminal;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.resources.ResourceLocation;

/**
 * The displays' own letterforms: text drawn in the terminal's fixed-advance pixel font.
 */
public final class TerminalText {
    public static final ResourceLocation FONT =
        ResourceLocation.fromNamespaceAndPath("ryzergen", "terminal");

    private static final Style STYLE = Style.EMPTY.withFont(FONT);

    /** Horizontal advance of one glyph cell, in pixels. */
    public static final int ADVANCE = 6;
    /**
     * Glyph height in pixels.
     */
    public static final int HEIGHT = 7;

    private TerminalText() {}

    public static int width(String text) {
        // Every glyph advances 6 pixels, but the last one has no trailing gap: "AB" is 11 wide.
        return text.isEmpty() ? 0 : text.length() * ADVANCE - 1;
    }

    /** Draws {@code text} starting at {@code (x, y)}; returns the end-x after scale. */
    public static float draw(GuiGraphics g, String text, float x, float y, int colour, float scale) {
        PoseStack pose = g.pose();
        // Push and pop keep the translate and scale from leaking into later draws.
        pose.pushPose();
        pose.translate(x, y, 0);
        pose.scale(scale, scale, 1);
        // The pixel face is drawn in capitals.
        g.drawString(Minecraft.getInstance().font,
            Component.literal(text.toUpperCase(Locale.ROOT)).withStyle(STYLE),
            0, 0, colour, false);
        pose.popPose();
        // The end-x excludes the trailing one-pixel gap, scaled. "AB" at scale 2 from x = 10 ends
        // at 32.
        return x + width(text) * scale;
    }

    /** Right-aligned to {@code x1}. */
    public static float right(GuiGraphics g, String text, float x1, float y, int colour, float scale) {
        return draw(g, text, x1 - width(text) * scale, y, colour, scale);
    }

    public static float centre(GuiGraphics g, String text, float cx, float y, int colour, float scale) {
        // Half the scaled width: "AB" at scale 1 around cx = 20 starts at 14.5.
        return draw(g, text, cx - width(text) * scale / 2f, y, colour, scale);
    }
}
