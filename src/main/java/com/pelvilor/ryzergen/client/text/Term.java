/*
 * Maps concept words to colours and icon glyphs. Each constant carries one colour for dark plates
 * and one for light plates, and its icon comes from its ordinal. RichText looks up {word} tokens
 * through WORDS and concept tags through byTag, which matches only the lowercase constant name.
 */
package com.pelvilor.ryzergen.client.text;

import java.util.Locale;
import java.util.Map;

/** Concept words shown with an icon, coloured for dark and light plates. */
public enum Term {
    POWER(0xFF4D3D, 0xC0281C),
    HEAT(0xFF8C3A, 0xC05A10),
    COOLANT(0x4AA8FF, 0x1E64C8),
    STEAM(0xE8EEF2, 0x56606C),
    FUEL(0x44D65E, 0x1E9632),
    MODERATOR(0xE8B030, 0x9A6C08),
    CONTROL(0xA87CFF, 0x6A3CC8),
    RADIATION(0xC6F03A, 0x6A9200),
    SPEED(0x35C8F5, 0x0A86B0),
    BREEDING(0xF06CB4, 0xC03282),
    TIME(0xC8CDD3, 0x50565E),
    ITEMS(0xE0B070, 0x8A6420);

    /**
     * Several words share one term, such as "energy" for POWER. Map.ofEntries throws at class load
     * on a duplicate key.
     */
    public static final Map<String, Term> WORDS = Map.ofEntries(
        Map.entry("power", POWER), Map.entry("energy", POWER),
        Map.entry("heat", HEAT), Map.entry("meltdown", HEAT),
        Map.entry("coolant", COOLANT), Map.entry("water", COOLANT),
        Map.entry("sodium", COOLANT),
        Map.entry("steam", STEAM), Map.entry("fuel", FUEL),
        Map.entry("moderator", MODERATOR), Map.entry("control", CONTROL),
        Map.entry("radiation", RADIATION), Map.entry("speed", SPEED),
        Map.entry("blanket", BREEDING), Map.entry("target", BREEDING),
        Map.entry("tritium", BREEDING),
        Map.entry("time", TIME), Map.entry("items", ITEMS));

    public final int dark;
    public final int light;

    Term(int dark, int light) {
        this.dark = dark;
        this.light = light;
    }

    /** The icon glyph: a private-use code point of the icon font, one per term. */
    public String icon() {
        // Tied to declaration order, so moving a constant changes its glyph. For example, HEAT
        // (ordinal 1) gives U+E001.
        return Character.toString(0xE000 + ordinal());
    }

    public String tag() {
        return name().toLowerCase(Locale.ROOT);
    }

    /**
     * Uses only the dark-plate colour, made fully opaque.
     */
    public int argb() {
        return 0xFF000000 | dark;
    }

    /**
     * Returns null for unknown tags such as "b", which lets RichText fall back to its own styles.
     */
    public static Term byTag(String tag) {
        for (Term t : values()) {
            if (t.tag().equals(tag)) return t;
        }
        return null;
    }
}
