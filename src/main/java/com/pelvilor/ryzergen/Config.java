/*
 * Declares the mod's common settings on one ModConfigSpec builder: each static field adds a key
 * with its comment, default and allowed range, and SPEC is built from them once all are declared.
 * Callers read a value through the two get overloads, which return the primitive straight from the
 * config value.
 */
package com.pelvilor.ryzergen;

import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * The mod's settings, read through {@link #get} so an int or boolean comes back unboxed.
 */
public final class Config {
    /**
     * Every field below shares this builder, and static fields initialise top to bottom, so each
     * define lands on it before SPEC is built.
     */
    private static final ModConfigSpec.Builder BUILDER = new ModConfigSpec.Builder();

    /** Whether a player joining for the first time is handed the Operator's Handbook. */
    public static final ModConfigSpec.BooleanValue GIVE_HANDBOOK = BUILDER
            .comment("Give each new player the Operator's Handbook when they first join.")
            .define("giveHandbook", true);

    /** The assembler's energy per working tick with no speed modules; speed s (1 plus the modules) scales it by s squared. */
    public static final ModConfigSpec.IntValue ASSEMBLER_DRAW = BUILDER
            .comment("Energy (FE) the assembler draws per working tick without speed modules; n modules draw (n+1)^2 times this.")
            .defineInRange("assemblerDraw", 20, 0, 10000);

    /** Whether reactors that run without a break earn the steady-state bonus. */
    public static final ModConfigSpec.BooleanValue STEADY_STATE_ENABLED = BUILDER
            .comment("Reactors that keep running build a steady-state streak that raises their output.")
            .define("steadyStateEnabled", true);

    /** The bonus each reactor climbs to at a full streak, in percent of its plain output. */
    public static final ModConfigSpec.IntValue STEADY_STATE_MICROREACTOR_CAP = BUILDER
            .comment("Microreactor output at a full steady-state streak, in percent.")
            .defineInRange("steadyStateMicroreactorCap", 150, 100, 400);
    /**
     * Same 100 to 400 percent range as the microreactor cap, so a full streak never sets output
     * below plain; the station default is 125 rather than 150.
     */
    public static final ModConfigSpec.IntValue STEADY_STATE_STATION_CAP = BUILDER
            .comment("Fission station output at a full steady-state streak, in percent.")
            .defineInRange("steadyStateStationCap", 125, 100, 400);
    public static final ModConfigSpec.IntValue STEADY_STATE_BREEDER_CAP = BUILDER
            .comment("Breeder output at a full steady-state streak, in percent.")
            .defineInRange("steadyStateBreederCap", 125, 100, 400);

    /** Scales the fuel loads at which the streak's milestones fall (8, 32 and 128 at 100). */
    public static final ModConfigSpec.IntValue STEADY_STATE_MILESTONE_PERCENT = BUILDER
            .comment("Percent of the standard fuel loads (8, 32, 128) at which the steady-state milestones fall.")
            .defineInRange("steadyStateMilestonePercent", 100, 1, 1000);

    /** The mega drill's energy per charging or firing tick at speed 1; speed n draws n squared times this. */
    public static final ModConfigSpec.IntValue DRILL_DRAW = BUILDER
            .comment("Energy (FE) the mega drill draws per charging or firing tick at speed 1; speed n draws n^2 times this.")
            .defineInRange("drillDraw", 100, 0, 100_000);
    /**
     * By its description this multiplies the speed-scaled draw: at the defaults, speed 2 draws 4 ×
     * 100 = 400 FE per tick, and deep boring at 150 percent makes that 600.
     */
    public static final ModConfigSpec.IntValue DRILL_DEEP_DRAW = BUILDER
            .comment("Percent of the normal draw the mega drill takes while deep boring.")
            .defineInRange("drillDeepDraw", 150, 0, 1000);
    /**
     * At 100 percent a cycle takes the base 100 charge ticks and 80 heat ticks before speed
     * divides them; at 50 percent it would take 50 and 40.
     */
    public static final ModConfigSpec.IntValue DRILL_TIME_PERCENT = BUILDER
            .comment("Percent of the base charge (100 ticks) and heat (80 ticks) a mega drill cycle takes, before speed divides it.")
            .defineInRange("drillTimePercent", 100, 1, 1000);
    /**
     * The range starts at 0, which by its description means a heat uses no water, and goes up to
     * 16,000 mB.
     */
    public static final ModConfigSpec.IntValue DRILL_WATER = BUILDER
            .comment("Cooling water (mB) one mega drill heat uses, spread over its ticks.")
            .defineInRange("drillWater", 1000, 0, 16_000);
    public static final ModConfigSpec.BooleanValue DRILL_DEEP_BORE = BUILDER
            .comment("Whether a mega drill that reaches the bottom of the world bores on, rolling ore from its head's deep bore table.")
            .define("drillDeepBore", true);
    public static final ModConfigSpec.BooleanValue DRILL_GLAZE = BUILDER
            .comment("Whether the mega drill seals fluids in its pit walls with obsidian as it bursts each layer.")
            .define("drillGlaze", true);
    /**
     * Zero is allowed, so a deep bore cycle may roll nothing at all.
     */
    public static final ModConfigSpec.IntValue DRILL_DEEP_ORE = BUILDER
            .comment("Times the deep bore table is rolled per deep bore cycle.")
            .defineInRange("drillDeepOre", 3, 0, 64);
    /**
     * At 0 a firing never wears the tip; at 100 every firing does.
     */
    public static final ModConfigSpec.IntValue DRILL_TIP_WEAR = BUILDER
            .comment("Percent chance that a mega drill firing wears its tungsten tip by one (a tip lasts 160 wears).")
            .defineInRange("drillTipWear", 100, 0, 100);

    /**
     * Must stay after every define: building earlier would leave the later keys out of the spec
     * that PelvilorGen registers.
     */
    public static final ModConfigSpec SPEC = BUILDER.build();

    private Config() {}

    /**
     * Unboxes the Integer that the config value returns, so callers get an int directly.
     */
    public static int get(ModConfigSpec.IntValue value) {
        return value.get();
    }

    public static boolean get(ModConfigSpec.BooleanValue value) {
        return value.get();
    }
}
