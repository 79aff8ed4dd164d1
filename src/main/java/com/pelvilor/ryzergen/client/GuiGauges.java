/*
 * Draws flat rectangle gauges for machine screens through GuiGraphics fills: vertical and
 * horizontal fills with a lighter leading edge, a fluid column tinted by its fluid, and a
 * translucent glass overlay.
 */
package com.pelvilor.ryzergen.client;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.Fluids;

/**
 * The gauges the machine screens draw: a glowing fill with a bright leading edge, a fluid column and
 * the glass pane laid over a well. Fractions outside 0..1 are clamped.
 */
public final class GuiGauges {
    /** Vanilla water's tint; other fluids show a neutral grey. */
    private static final int WATER = 0xFF3F76E4;
    private static final int OTHER_FLUID = 0xFFB0B0B0;

    private GuiGauges() {}

    /** A vertical gauge that fills from the bottom. */
    public static void glow(GuiGraphics g, int x, int y, int w, int h, float fraction, int argb) {
        // Rounds to whole pixels: with h 50 at fraction 0.37 the fill is 18.5, rounded to 19 rows,
        // so the top sits at y + 31.
        int filled = Math.round(h * Math.clamp(fraction, 0f, 1f));
        // An empty gauge draws nothing, not even the edge line.
        if (filled <= 0) return;
        int top = y + h - filled;
        g.fill(x, top, x + w, y + h, argb);
        g.fill(x, top, x + w, top + 1, brighter(argb));
    }

    /** A horizontal gauge that fills from the left. */
    public static void glowHorizontal(GuiGraphics g, int x, int y, int w, int h, float fraction, int argb) {
        int filled = Math.round(w * Math.clamp(fraction, 0f, 1f));
        if (filled <= 0) return;
        g.fill(x, y, x + filled, y + h, argb);
        // The edge is the last filled column, at x + filled - 1.
        g.fill(x + filled - 1, y, x + filled, y + h, brighter(argb));
    }

    /** A fluid column filling from the bottom, in the fluid's tint. */
    public static void fluid(GuiGraphics g, int x, int y, int w, int h, float fraction, Fluid fluid) {
        glow(g, x, y, w, h, fraction, fluid.isSame(Fluids.WATER) ? WATER : OTHER_FLUID);
    }

    /** The glass over a well: a faint wash with a highlight down its left edge. */
    public static void glass(GuiGraphics g, int x, int y, int w, int h) {
        g.fill(x, y, x + w, y + h, 0x22FFFFFF);
        g.fill(x, y, x + 1, y + h, 0x55FFFFFF);
    }

    /** The colour halfway to white, alpha kept. */
    private static int brighter(int argb) {
        int rgb = argb & 0xFFFFFF;
        // Halves each channel and adds 0x80; the 0x7F7F7F mask stops bits shifting across
        // channels, and no channel can carry, so water's 0x3F76E4 becomes 0x9FBBF2.
        return (argb & 0xFF000000) | ((rgb >> 1) & 0x7F7F7F) + 0x808080;
    }
}
