package com.pelvilor.ryzergen.client.terminal;

/**
 * Colour helpers for the terminal's pixel art: packing, blending, lighting against a
 * fixed key light, banding and ordered dithering.
 */
public final class Pixels {
    /** Direction of the key light. */
    public static final float LIGHT_X = -0.7071f;
    /**
     * Unit length (2 × 0.7071² ≈ 1), so facing() stays within [0, 1] for unit normals.
     */
    public static final float LIGHT_Y = -0.7071f;
    /**
     * 4×4 ordered-dither thresholds: each of 0..15 appears once.
     */
    private static final int[][] BAYER = {{0, 8, 2, 10}, {12, 4, 14, 6}, {3, 11, 1, 9}, {15, 7, 13, 5}};

    private Pixels() {}

    public static int rgb(int r, int g, int b) {
        // Each channel is clamped to 0..255 and alpha is always forced to opaque.
        return 0xFF000000 | (clamp(r) << 16) | (clamp(g) << 8) | clamp(b);
    }

    private static int clamp(int v) {
        return Math.max(0, Math.min(255, v));
    }

    public static int mul(int c, float f) {
        // Scales each channel; the input alpha is dropped.
        return rgb(Math.round(((c >> 16) & 0xFF) * f), Math.round(((c >> 8) & 0xFF) * f), Math.round((c & 0xFF) * f));
    }

    /**
     * Adds b scaled by f onto a; sums above 255 saturate.
     */
    public static int add(int a, int b, float f) {
        return rgb(Math.round(((a >> 16) & 0xFF) + ((b >> 16) & 0xFF) * f),
            Math.round(((a >> 8) & 0xFF) + ((b >> 8) & 0xFF) * f),
            Math.round((a & 0xFF) + (b & 0xFF) * f));
    }

    public static int lerp(int a, int b, float t) {
        return rgb(Math.round(((a >> 16) & 0xFF) + (((b >> 16) & 0xFF) - ((a >> 16) & 0xFF)) * t),
            Math.round(((a >> 8) & 0xFF) + (((b >> 8) & 0xFF) - ((a >> 8) & 0xFF)) * t),
            Math.round((a & 0xFF) + ((b & 0xFF) - (a & 0xFF)) * t));
    }

    /** The facing term: the normal's dot with the key light direction, clamped at zero. */
    public static float facing(float nx, float ny) {
        return Math.max(0f, nx * LIGHT_X + ny * LIGHT_Y);
    }

    /** Clamps {@code v} to {@code [0, 1]} and floors it to {@code steps} flat bands. */
    public static float stepped(float v, int steps) {
        // With steps = 4 and v = 0.6: floor(2.4) = 2, giving 0.5. Only v ≥ 1 reaches the top value
        // 1.0.
        return (float) Math.floor(Math.max(0f, Math.min(1f, v)) * steps) / steps;
    }

    /** The dithered move: an ordered-pattern round instead of a hard floor. */
    public static float dithered(float v, int x, int y, int steps) {
        float s = Math.max(0f, Math.min(1f, v)) * steps;
        int base = (int) Math.floor(s);
        // Thresholds run from 1/32 to 31/32. With v = 0.6 and steps = 4 the fraction is 0.4, so 6
        // of 16 cells round up to 0.75 and the rest give 0.5. At v = 1 the fraction is 0, so the
        // result is exactly 1.
        return (base + (s - base > (BAYER[y & 3][x & 3] + 0.5f) / 16f ? 1 : 0)) / (float) steps;
    }

    // ── The heat ramp — dark red through orange and yellow to white ───────────────────

    private static final float[] HEAT_STOPS = {0.00f, 0.35f, 0.65f, 0.85f, 1.00f};
    private static final int[] HEAT_COLOURS = {0xFF5A1F12, 0xFFB2431C, 0xFFF08A24, 0xFFFFD27A, 0xFFFFF6E0};

    /** The heat ramp, keyed to normalised temperature in {@code [0, 1]}. */
    public static int heat(float t) {
        t = Math.max(0f, Math.min(1f, t));
        // Stops must ascend. For t = 0.5 the segment is 0.35..0.65, blended at 0.5.
        for (int i = 1; i < HEAT_STOPS.length; i++) {
            if (t <= HEAT_STOPS[i]) {
                return lerp(HEAT_COLOURS[i - 1], HEAT_COLOURS[i],
                    (t - HEAT_STOPS[i - 1]) / (HEAT_STOPS[i] - HEAT_STOPS[i - 1]));
            }
        }
        return HEAT_COLOURS[HEAT_COLOURS.length - 1];
    }
}
