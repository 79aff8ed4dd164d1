package com.pelvilor.ryzergen;

import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * The mod's settings, read through {@link #get} so an int or boolean comes back unboxed.
 */
public final class Config {
    private static final ModConfigSpec.Builder BUILDER = new ModConfigSpec.Builder();

    /** Whether a player joining for the first time is handed the Operator's Handbook. */
    public static final ModConfigSpec.BooleanValue GIVE_HANDBOOK = BUILDER
            .comment("Give each new player the Operator's Handbook when they first join.")
            .define("giveHandbook", true);

    public static final ModConfigSpec SPEC = BUILDER.build();

    private Config() {}

    public static int get(ModConfigSpec.IntValue value) {
        return value.get();
    }

    public static boolean get(ModConfigSpec.BooleanValue value) {
        return value.get();
    }
}
