// Stand-in for Minecraft's math helpers.
package net.minecraft.util;

public final class Mth {
    public static final float DEG_TO_RAD = (float) (Math.PI / 180.0);

    private Mth() {}

    public static float sin(float radians) {
        // Exact in this stub, unlike Minecraft's Mth.sin, which reads a lookup table.
        return (float) Math.sin(radians);
    }

    public static float cos(float radians) {
        return (float) Math.cos(radians);
    }

    public static int clamp(int value, int min, int max) {
        return Math.min(Math.max(value, min), max);
    }

    public static float clamp(float value, float min, float max) {
        return value < min ? min : Math.min(value, max);
    }

    public static int ceil(float value) {
        return (int) Math.ceil(value);
    }
}
