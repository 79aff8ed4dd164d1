/*
 * Pure calculation with no world state. plan and analyse build a per-cell fuel array, 1 for a rod
 * and -1 for none, and pass it to model, which applies the rules cell by cell and returns an
 * Analysis. plan takes every FUEL channel as loaded, while analyse counts only channels holding a
 * rod stack and applies the overdrive boost. efficiency turns a settled temperature into the share
 * of heat made into power, and the menu also calls it for the live core. Cells are indexed row * 5
 * + col throughout.
 */
package com.pelvilor.ryzergen.machine.fission;

import java.util.Arrays;

import net.minecraft.world.item.ItemStack;

/**
 * The station's planner and physics model. The core is a 5x5 grid of channels, read in rows, and
 * one set of rules scores a drawn plan and models the live core:
 * <ul>
 *   <li>a rod works only with water on every side it has, so a corner rod needs two waters and a
 *   middle rod four;</li>
 *   <li>a rod is worth 2 points, plus 1 for each graphite on its diagonal corners (MOX rods are
 *   worth double);</li>
 *   <li>in the MOX core a rod runs hot with graphite on a corner or two rods on its corners, and
 *   a hot rod runs away unless a control rod sits on one of its corners. Each control rod soaks up
 *   a point. The uranium core ignores control rods.</li>
 * </ul>
 * A point is {@link Core#unit} FE/t of heat. The score counts the working rods' points; the
 * heat of dry or runaway rods is stranded in the core. Both reference layouts are the best plans
 * their rules allow, so {@link Core#best} is the score of {@link Core#layout}.
 */
public final class StationReactor {
    /** Cells per side of the square core. */
    private static final int SIDE = 5;
    private static final int CELLS = SIDE * SIDE;

    /** A core with no load sits at the ambient temperature; full load settles at the rating. */
    private static final float AMBIENT = 20f;
    private static final float RATED = 600f;

    /** Overdrive burns every rod hotter by this factor, the screen's x1.30. */
    static final float OVERDRIVE = 1.30f;

    private StationReactor() {
    }

    /**
     * What a channel is planned to hold. The ordinals are the save format and a cell edit packs
     * one into 3 bits, so constants are only ever added at the end, and never past eight. TARGET
     * is retired but keeps its place so old saves still read.
     */
    public enum Channel {
        FUEL, MODERATOR, COOLANT, CONTROL, TARGET, EMPTY
    }

    /** The two fuel families. Exactly two: the screen picks the other one as 1 - ordinal. */
    public enum Core {
        /**
         * Uranium reference: its nine rods score 3 at each corner, 4 at each edge middle and 6 in
         * the centre, 34 in all, so a full fresh core gives 34 * 236 = 8024 FE/t. MOX: four corner
         * rods at 4 and four inner rods at 8 make 48, minus one control rod, for 47.
         */
        URANIUM(34, 236, 1, false, "FWFWFWMWMWFWFWFWMWMWFWFWF"),
        MOX(47, 340, 2, true, "FWMWFWFWFWMWCWMWFWFWFWMWF");

        /**
         * Cached, so byId does not copy the array on every call.
         */
        private static final Core[] VALUES = values();

        /** The best score the rules allow, which is also the reference layout's. */
        public final int best;
        /** FE/t of heat per point; best * unit is a fresh core's full output. */
        public final int unit;
        /** The reference plan, in {@link #parse} form. */
        public final String layout;
        /** Points per rod, as a multiple of the uranium rod's. */
        private final int weight;
        /** Whether rods can run hot and control rods act. */
        private final boolean controlled;

        Core(int best, int unit, int weight, boolean controlled, String layout) {
            this.best = best;
            this.unit = unit;
            this.weight = weight;
            this.controlled = controlled;
            this.layout = layout;
        }

        /** The core with this ordinal; an unknown id, as from a damaged save, reads as uranium. */
        public static Core byId(int id) {
            return id >= 0 && id < VALUES.length ? VALUES[id] : URANIUM;
        }
    }

    /**
     * One plan or live core worked through. Counts are of rods unless named otherwise; heats are
     * FE/t. {@code failing} counts the rods that do not work, dry or runaway, each once. The
     * arrays are per cell in plan order: {@code cooled} marks rods with water on every side,
     * {@code wild} rods that run away, and {@code heat} what each rod makes. {@code generation}
     * is the core's heat after the control rods; {@code stranded} is the part of it no water
     * carries off. A core that strands heat never settles, so its settled temperature is
     * infinite and it plans no output.
     */
    public record Analysis(int score, int stars, int failing, int uncooled, int runaway, int rods,
                           int hot, int graphite, int controls, int working, int coolants,
                           float heatScale, float generation, float stranded,
                           float settledTemperature, boolean[] cooled, boolean[] wild,
                           float[] heat, boolean holdsSteady, float plannedOutput) {
    }

    /** Scores a drawn plan as if every rod were loaded fresh, with the safeties on. */
    public static Analysis plan(Channel[] plan, Core core) {
        float[] fuel = new float[CELLS];
        for (int i = 0; i < CELLS; i++) {
            fuel[i] = plan[i] == Channel.FUEL ? 1f : -1f;
        }
        return model(plan, fuel, 1f, core);
    }

    /**
     * Models the live core: a fuel channel counts only with a rod in it, fresh until it is used
     * up. The other channels are taken as planned.
     */
    public static Analysis analyse(Channel[] plan, ItemStack[] rods, boolean overdrive, Core core) {
        float[] fuel = new float[CELLS];
        for (int i = 0; i < CELLS; i++) {
            ItemStack rod = rods[i];
            // A null or empty stack counts as no rod.
            fuel[i] = plan[i] == Channel.FUEL && rod != null && !rod.isEmpty() ? 1f : -1f;
        }
        return model(plan, fuel, overdrive ? OVERDRIVE : 1f, core);
    }

    /**
     * The share of heat the turbines turn into power at a core temperature. Steam from a cold
     * core turns little, so it climbs in a straight line from ambient to full at the 600 °C
     * rating. Past the rating the safeties throttle the turbines to it, so the share falls as
     * 600/T; in overdrive they take whatever comes.
     */
    public static float efficiency(float settledTemperature, boolean overdrive) {
        // Example: 310 °C gives 290 / 580 = 0.5; at 900 °C the result is 600 / 900 ≈ 0.67 with
        // safeties, and 1 in overdrive.
        float ramp = (settledTemperature - AMBIENT) / (RATED - AMBIENT);
        // At or below ambient, nothing is turned into power.
        if (ramp <= 0) return 0f;
        if (settledTemperature <= RATED || overdrive) return Math.min(1f, ramp);
        return RATED / settledTemperature;
    }

    /** The cells sharing a side with {@code cell}: two for a corner, three for an edge, else four. */
    public static int[] neighbours(int cell) {
        // Listed up, left, right, down; cell 0 gives [1, 5] and cell 12 gives [7, 11, 13, 17].
        int row = cell / SIDE, col = cell % SIDE;
        int[] out = new int[4];
        int n = 0;
        if (row > 0) out[n++] = cell - SIDE;
        if (col > 0) out[n++] = cell - 1;
        if (col < SIDE - 1) out[n++] = cell + 1;
        if (row < SIDE - 1) out[n++] = cell + SIDE;
        return Arrays.copyOf(out, n);
    }

    /** The cells touching {@code cell} only at a corner. */
    private static int[] corners(int cell) {
        int row = cell / SIDE, col = cell % SIDE;
        int[] out = new int[4];
        int n = 0;
        // Cell 0 gives [6]; cell 12 gives [6, 8, 16, 18].
        for (int dr = -1; dr <= 1; dr += 2) {
            for (int dc = -1; dc <= 1; dc += 2) {
                int r = row + dr, c = col + dc;
                if (r >= 0 && r < SIDE && c >= 0 && c < SIDE) out[n++] = r * SIDE + c;
            }
        }
        return Arrays.copyOf(out, n);
    }

    /**
     * Reads a 25-character plan in channel order: F fuel, W water, M graphite, C control rod and
     * . empty. Anything else is a mistake in the caller, so it throws rather than guess.
     */
    public static Channel[] parse(String layout) {
        if (layout.length() != CELLS) {
            throw new IllegalArgumentException("a plan has " + CELLS + " cells: " + layout);
        }
        Channel[] plan = new Channel[CELLS];
        for (int i = 0; i < CELLS; i++) {
            plan[i] = switch (layout.charAt(i)) {
                case 'F' -> Channel.FUEL;
                case 'W' -> Channel.COOLANT;
                case 'M' -> Channel.MODERATOR;
                case 'C' -> Channel.CONTROL;
                case '.' -> Channel.EMPTY;
                default -> throw new IllegalArgumentException("no channel '" + layout.charAt(i) + "' in " + layout);
            };
        }
        return plan;
    }

    /**
     * The rules themselves. {@code fuel[i]} is the fuel left in the rod at cell i, or negative
     * where no rod is; {@code boost} multiplies every rod's heat.
     */
    private static Analysis model(Channel[] plan, float[] fuel, float boost, Core core) {
        int rods = 0, graphite = 0, controls = 0, coolants = 0;
        int hot = 0, runaway = 0, uncooled = 0, failing = 0, points = 0;
        float fuelSum = 0, carried = 0, stranded = 0;
        boolean[] cooled = new boolean[CELLS], wild = new boolean[CELLS], works = new boolean[CELLS];
        float[] heat = new float[CELLS];

        // The first pass counts channel kinds from the plan; control rods count only in a
        // controlled core, so uranium ignores them.
        for (int i = 0; i < CELLS; i++) {
            if (plan[i] == Channel.MODERATOR) graphite++;
            else if (plan[i] == Channel.COOLANT) coolants++;
            else if (plan[i] == Channel.CONTROL && core.controlled) controls++;
        }

        for (int i = 0; i < CELLS; i++) {
            // Negative fuel means no rod here: the channel is not FUEL, or in analyse its stack is
            // empty.
            if (fuel[i] < 0) continue;
            rods++;
            fuelSum += fuel[i];
            boolean wet = true;
            // A rod is wet only if every side neighbour is planned COOLANT.
            for (int n : neighbours(i)) wet &= plan[n] == Channel.COOLANT;
            int moderated = 0, crowded = 0;
            boolean tamed = false;
            for (int n : corners(i)) {
                if (plan[n] == Channel.MODERATOR) moderated++;
                // Crowding uses the fuel array, so in analyse an unloaded fuel channel does not
                // crowd its neighbours.
                if (fuel[n] >= 0) crowded++;
                tamed |= plan[n] == Channel.CONTROL;
            }
            // Example: a MOX rod with a graphite corner runs hot, and with no CONTROL on any
            // corner it is wild.
            boolean runsHot = core.controlled && (moderated > 0 || crowded >= 2);
            cooled[i] = wet;
            wild[i] = runsHot && !tamed;
            // Example: a MOX rod with two graphite corners is worth 2 * (2 + 2) = 8 points, and
            // fresh without overdrive it makes 8 * 340 = 2720 FE/t.
            int worth = core.weight * (2 + moderated);
            heat[i] = worth * core.unit * fuel[i] * boost;

            if (runsHot) hot++;
            if (wild[i]) runaway++;
            if (!wet) uncooled++;
            // A rod that is dry, wild or both fails once; its heat goes to stranded and earns no
            // points.
            if (!wet || wild[i]) {
                failing++;
                stranded += heat[i];
            } else {
                works[i] = true;
                points += worth;
                carried += heat[i];
            }
        }

        // Each control rod soaks up a point, taken evenly from the working rods' heat.
        int score = Math.max(0, points - controls);
        // Carried heat shrinks in proportion to the score. For the MOX reference, 48 * 340 = 16320
        // becomes 16320 * 47 / 48 = 15980, which is 47 * 340; with no points it stays 0.
        if (points > 0) carried = carried * score / points;

        int working = 0;
        // Counts coolant channels beside at least one working rod.
        for (int i = 0; i < CELLS; i++) {
            if (plan[i] != Channel.COOLANT) continue;
            boolean carries = false;
            for (int n : neighbours(i)) carries |= works[n];
            if (carries) working++;
        }

        // The stars are for plans that make power: a failing plan earns none.
        int stars = failing > 0 ? 0 : score >= core.best ? 3
                : 8 * score >= 7 * core.best ? 2 : 4 * score >= 3 * core.best ? 1 : 0;
        // With the shown callers every rod has fuel 1, so any failing rod strands heat and makes
        // the core unsteady.
        boolean steady = stranded <= 0;
        // Settling follows the heat actually carried, against a fresh core's full output, so
        // overdrive runs hotter.
        float settled = steady
                ? AMBIENT + (RATED - AMBIENT) * carried / (core.best * core.unit)
                : Float.POSITIVE_INFINITY;
        // Overdrive is recognised by a boost above 1, which lets efficiency exceed the 600 °C
        // throttle.
        float output = steady ? carried * efficiency(settled, boost > 1f) : 0f;
        // heatScale is the mean fuel per rod, or 1 with no rods; generation is carried heat, after
        // the control rods, plus stranded heat.
        return new Analysis(score, stars, failing, uncooled, runaway, rods, hot, graphite, controls,
                working, coolants, rods == 0 ? 1f : fuelSum / rods, carried + stranded, stranded,
                settled, cooled, wild, heat, steady, output);
    }
}
