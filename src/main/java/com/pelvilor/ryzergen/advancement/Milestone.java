/*
 * Names the reactor cap an advancement criterion waits for, written in JSON as a lowercase string.
 */
package com.pelvilor.ryzergen.advancement;

import com.mojang.serialization.Codec;

import net.minecraft.util.StringRepresentable;

/** The steady-state cap a reactor reached; an advancement names the one it waits for. */
public enum Milestone implements StringRepresentable {
    STATION;

    public static final Codec<Milestone> CODEC = StringRepresentable.fromEnum(Milestone::values);

    @Override
    public String getSerializedName() {
        // The root locale keeps STATION as "station" whatever the system language.
        return name().toLowerCase(java.util.Locale.ROOT);
    }
}
