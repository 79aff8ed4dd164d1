/*
 * A full-window container screen that scales a fixed 960x540 design space to the window and
 * redraws everything each frame from the menu's synced state. Each render remaps the menu's
 * channels into screen cells and runs two analyses, the plan alone and the rods actually loaded.
 * It turns score and command changes into sounds and log lines, then draws the panels, each of
 * which registers its clickable rectangles in hits. The mouse and key handlers test those
 * rectangles from the last frame and send button ids to the server-side menu; results come back
 * through the menu on later frames.
 */
package com.pelvilor.ryzergen.machine.fission;

import com.mojang.blaze3d.vertex.PoseStack;
import com.pelvilor.ryzergen.client.terminal.ConsoleSounds;
import com.pelvilor.ryzergen.client.terminal.CoreArt;
import com.pelvilor.ryzergen.client.terminal.TerminalText;
import com.pelvilor.ryzergen.machine.SoundSwitch;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;

import org.lwjgl.glfw.GLFW;

/**
 * The Station Control Terminal: a full-screen fission planning game drawn in
 * a fixed 960x540 design space. Nothing from the inventory is drawn; the
 * screen shows the score, the supply racks and ports, the core grid with its
 * tool palette, the live physics readings and a temperature forecast.
 */
public class StationControlScreen extends AbstractContainerScreen<StationControlMenu> {
    /** The whole design space, 16:9. */
    private static final int W = 960, H = 540;

    /**
     * ARGB colours with full alpha; several are reused with their alpha byte swapped, as (tone &
     * 0x00FFFFFF) | alpha, for translucent fills.
     */
    private static final int GROUND = 0xFF0B0D11, BAR = 0xFF0F141A, BOX = 0xFF1E3A4A, TITLE = 0xFF35C8F5;
    private static final int LABEL = 0xFF5F7C8C, RULE = 0xFF8AA3B2, TEXT = 0xFFD6E4EC, DIM = 0xFF2A4656;
    private static final int UNLIT = 0xFF141C24, GREEN = 0xFF44D65E, YELLOW = 0xFFE2C13A;
    private static final int AMBER = 0xFFF0A030, RED = 0xFFE0503C, GOLD = 0xFFFFD27A, CYAN = TITLE, SILVER = 0xFFC2C9D2;
    private static final int MOX_MARK = 0xFFFF7A3D; // "this tile is MOX"
    private static final int SCRAM_LINE = 0xFF7A5418, RACK_RED = 0xFF5A2A22;

    /** Where the core art is drawn, at 2x. */
    private static final int ART_X = 322, ART_Y = 76;

    /** Editable parts for each fuel family, in screen order. Hit ids are
     *  HIT_TOOL + slot. Uranium keeps the graphite tool but does not draw the
     *  MOX-only control rod; MOX uses the full five-part palette. */
    private static final StationReactor.Channel[] URANIUM_TOOLS = {
            StationReactor.Channel.FUEL, StationReactor.Channel.MODERATOR,
            StationReactor.Channel.COOLANT, StationReactor.Channel.EMPTY};
    /**
     * Palette order is also the hit offset and the number key: slot 0 is picked by key 1 and by
     * hit id HIT_TOOL + 0.
     */
    private static final StationReactor.Channel[] MOX_TOOLS = {
            StationReactor.Channel.FUEL, StationReactor.Channel.MODERATOR,
            StationReactor.Channel.COOLANT, StationReactor.Channel.CONTROL,
            StationReactor.Channel.EMPTY};

    /**
     * FORECAST_TICKS is in game ticks at 20 per second; FORECAST_EVERY is passed with it to
     * StationRunner.forecast as its sampling step.
     */
    private static final int FORECAST_TICKS = 2400; // the two minutes it always quotes
    private static final int FORECAST_EVERY = 10;
    private static final int HISTORY = 52;          // one generation bar per second
    private static final int SETTLE_MS = 500;       // window-open loads are not events
    private static final int ERROR_MS = 6000;       // how long the IO ports shout red

    /**
     * Holds resources that removed() releases through close().
     */
    private final CoreArt art = new CoreArt();
    private final ConsoleSounds sounds = new ConsoleSounds();
    /**
     * Base time for the SETTLE_MS window and for the physics panel's elapsed clock.
     */
    private final long opened = System.currentTimeMillis();

    /**
     * originX/originY are the window pixel at the design space's top-left, and unit is window
     * pixels per design unit; init() sets all three.
     */
    private float originX, originY, unit = 0.5f;

    /**
     * The part a left click places; reset to FUEL after a core switch, and each frame whenever it
     * is not in the current palette.
     */
    private StationReactor.Channel tool = StationReactor.Channel.FUEL;
    /**
     * hover is the screen cell under the mouse, or -1 for none; lastScore starts at -1 so the
     * first watch() call resyncs silently.
     */
    private int hover = -1, lastScore = -1, lastStars, lastBad;
    /** The core the score tracking last saw; null while the screen settles. */
    private StationReactor.Core lastCore;
    /**
     * Set by celebrate() or at a resync with three stars, and cleared as soon as the plan drops
     * below three.
     */
    private boolean won;

    /** The last cell clicked and the part placed there, for the log line. */
    private int clicked = -1;
    /**
     * clicked is never reset, so later score changes are reported against the most recent grid
     * click.
     */
    private StationReactor.Channel clickedPart = StationReactor.Channel.EMPTY;

    /** When each star landed, for its pop animation. */
    private final long[] stamped = new long[3];

    /**
     * logAt may lie in the future (celebrate() sets it so), which holds the typing animation at
     * zero characters until then.
     */
    private String log = "";
    private long logAt;
    /** Log lines waiting to type, in order. */
    private final java.util.List<String> queuedLogs = new java.util.ArrayList<>();
    /** The hover annotation, kept apart from {@link #log}; while set it
     *  outranks the log. */
    private String hoverLog = "";

    /**
     * Last commandCount seen; -1 makes the first watchCommands() call resync without playing
     * anything.
     */
    private int seenCommand = -1;
    /**
     * Zero until a new command outcome arrives; recentError() treats zero as no error.
     */
    private long commandAt;
    /**
     * While true the switch confirmation modal is drawn on top and takes every click and key.
     */
    private boolean warning;

    /**
     * Generation levels from 0 to 1, oldest first; sample() shifts left and writes the newest into
     * the last slot, which is drawn rightmost.
     */
    private final float[] history = new float[HISTORY];
    private long lastSample;
    /**
     * previousTemperature starts at -1 so the first sample yields a trend of 0; trend is the
     * change between samples about a second apart.
     */
    private float previousTemperature = -1f, trend;

    /**
     * Lets the hover tick sound only on entering a different cell; it also takes -1 on leaving the
     * grid, so re-entering the same cell ticks again.
     */
    private int lastTickCell = -1;

    /** The clickable things for the frame being drawn: {x0, y0, x1, y1,
     *  id}. Unit coordinates. Rebuilt every frame, because the screen is
     *  immediate-mode and there is nothing else to own them. */
    private final java.util.List<int[]> hits = new java.util.ArrayList<>();

    /**
     * Hit ids for the rectangles in hits; HIT_TOOL must stay the largest, because mouseClicked
     * treats any id at or above it as palette slot id - HIT_TOOL.
     */
    private static final int HIT_POWER = 1, HIT_REDSTONE = 2, HIT_SAFETY = 3, HIT_SOUND = 4;
    private static final int HIT_INJECT = 5, HIT_EJECT = 6, HIT_TAB = 7;
    private static final int HIT_WARN_GO = 8, HIT_WARN_CANCEL = 9, HIT_TOOL = 10;

    public StationControlScreen(StationControlMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
    }

    /**
     * Every string is a translation under gui.ryzergen.console, resolved at once to plain text so
     * it can be measured, concatenated and padded.
     */
    private static String tr(String key, Object... args) {
        return Component.translatable("gui.ryzergen.console." + key, args).getString();
    }

    @Override
    protected void init() {
        // Making the image as large as the window puts the container's leftPos and topPos at 0, so
        // drawing uses window coordinates directly.
        imageWidth = width;
        imageHeight = height;
        super.init();
        // Twice the window-to-design ratio, floored when at least 1, so unit moves in steps of
        // 0.5. A 1280x720 window gives fit 2.667, scale 2, unit 1 and origin (160, 90); a 400x225
        // window keeps fit 0.833, so unit is about 0.417.
        float fit = Math.min(width / (float) W, height / (float) H) * 2f;
        float scale = fit >= 1f ? (float) Math.floor(fit) : fit; // whole steps when it fits, smaller below
        unit = scale / 2f;
        originX = (width - W * unit) / 2f;
        originY = (height - H * unit) / 2f;
        // init() runs again on every resize; once a line has been shown log is no longer empty, so
        // the ready line is queued only on the first open.
        if (log.isEmpty()) queuedLogs.add(tr("log.ready"));
    }

    @Override
    public void removed() {
        super.removed();
        // Releases whatever the core art holds once the screen is closed.
        art.close();
    }

    private StationReactor.Core core() { return menu.core(); }

    /**
     * MOX gets the five-part palette with the control rod; every other core gets the four-part
     * one.
     */
    private StationReactor.Channel[] tools() {
        return core() == StationReactor.Core.MOX ? MOX_TOOLS : URANIUM_TOOLS;
    }

    // ------------------------------------------------------------------
    // Menu data, remapped into screen order (cell = 24 - channel).

    private StationReactor.Channel[] screenPlan() {
        // Builds the plan indexed by screen cell, reading each cell's channel through channel().
        StationReactor.Channel[] plan = new StationReactor.Channel[StationRunner.CHANNELS];
        for (int i = 0; i < plan.length; i++) plan[i] = menu.plan(channel(i));
        return plan;
    }

    /**
     * Reverses the order: cell 0 (A1) is channel 24 and cell 24 is channel 0. The mapping is its
     * own inverse, so it converts both ways.
     */
    private static int channel(int cell) { return 24 - cell; }

    private int[] screenItems() {
        int[] items = new int[StationRunner.CHANNELS];
        // Item codes as this screen reads them: 0 is none, 1 graphite, 2 to 4 fuel and 7 control.
        for (int i = 0; i < items.length; i++) items[i] = menu.item(channel(i));
        return items;
    }

    private ItemStack[] rodsInScreenOrder() {
        ItemStack[] rods = menu.rods();
        ItemStack[] out = new ItemStack[rods.length];
        // Indexes the menu's rods through channel(), so the array is expected to be as long as the
        // channel count.
        for (int i = 0; i < rods.length; i++) out[i] = rods[channel(i)];
        return out;
    }

    private int partsIn() {
        int n = 0;
        // Counts occupied channels in the menu's own order, since a count does not depend on the
        // screen order.
        for (int i = 0; i < StationRunner.CHANNELS; i++) if (menu.item(i) != 0) n++;
        return n;
    }

    /** Whether the reactor is running, in any state. */
    private boolean running() {
        // OFFLINE, NO_FUEL and any other status not listed count as not running.
        return switch (menu.status()) {
            case WARMING, ONLINE, NO_WATER, OVERHEAT, OVERDRIVE, FLUX_TILT, UNSTABLE, RUNAWAY, INJECTING -> true;
            default -> false;
        };
    }

    // ------------------------------------------------------------------
    // Formatting

    /** A1..E5 in screen order: column letter, then row number. */
    private static String cellName(int cell) {
        // The leading empty string makes the expression string concatenation rather than char
        // arithmetic. Cell 7 gives column 7 % 5 = 2 and row 7 / 5 + 1 = 2, so "C2".
        return "" + "ABCDE".charAt(cell % 5) + (cell / 5 + 1);
    }

    private static String coreName(StationReactor.Core core) {
        // The key is tab. plus the lower-case enum name, e.g. tab.mox.
        return tr("tab." + core.name().toLowerCase(java.util.Locale.ROOT));
    }

    /**
     * Translation suffixes for parts; EMPTY and anything else not listed fall to clear.
     */
    private static String partKey(StationReactor.Channel part) {
        return switch (part) {
            case FUEL -> "fuel";
            case MODERATOR -> "graphite";
            case COOLANT -> "water";
            case CONTROL -> "control";
            default -> "clear";
        };
    }

    /**
     * Swatch colours for the palette; EMPTY and anything else not listed get the dark slate.
     */
    private static int toolColour(StationReactor.Channel part) {
        return switch (part) {
            case FUEL -> 0xFFF08A24;
            case MODERATOR -> 0xFF5A6068;
            case COOLANT -> 0xFF2A74C0;
            case CONTROL -> 0xFFC2C9D2;
            default -> 0xFF2B3036;
        };
    }

    private static String pad(int value, int digits) {
        // Negative values clamp to zero and long values are not cut: pad(7, 2) is "07", pad(-3, 2)
        // is "00" and pad(123, 2) is "123".
        return String.format("%0" + digits + "d", Math.max(0, value));
    }

    private static String number(float value) {
        // Rounds, then groups thousands with the default locale's separator: 12345.6 becomes
        // "12,346" in an English locale.
        return String.format("%,d", Math.round(value));
    }

    /** Colour for a 0..1 level: green, yellow, amber, red. */
    private static int level(float f) {
        // Bands are half-open: 0.7 is yellow, 0.8 amber, and 0.92 or more red; anything below 0.6,
        // negatives included, is green.
        return f < 0.6f ? GREEN : f < 0.8f ? YELLOW : f < 0.92f ? AMBER : RED;
    }

    private static String clock(long seconds) {
        // 3725 seconds gives T+01:02:05; hours are not wrapped.
        return String.format("T+%02d:%02d:%02d", seconds / 3600, (seconds / 60) % 60, seconds % 60);
    }

    private static String minutes(int seconds) {
        // 125 seconds gives "2:05"; minutes are not wrapped into hours.
        return String.format("%d:%02d", seconds / 60, seconds % 60);
    }

    private void say(String text) {
        // Shows the line at once and drops anything queued, so a fresh event always pre-empts
        // pending rule lines.
        log = text;
        logAt = System.currentTimeMillis();
        queuedLogs.clear();
    }

    private void queueRules(StationReactor.Core core) {
        // Queues the core's gameplay rules: three lines for MOX, two for uranium.
        String prefix = core == StationReactor.Core.MOX ? "log.mox.rule" : "log.rule";
        for (int n = 1; n <= (core == StationReactor.Core.MOX ? 3 : 2); n++)
            queuedLogs.add(tr(prefix + n));
    }

    // ------------------------------------------------------------------
    // The live panel's feeds.

    /**
     * Turns changes in the plan's score, stars and failures into sounds and
     * log lines.
     */
    private void watch(StationReactor.Analysis plan, StationReactor.Channel[] channels) {
        // The resync branch covers the first call, a changed core and the settle window after
        // opening; it records the numbers without sound.
        int stars = plan.stars();
        if (lastScore < 0 || lastCore != core()
                || System.currentTimeMillis() - opened < SETTLE_MS) {
            // lastCore is null until the first resync after settling, so the rules are queued just
            // once per opening; core switches queue theirs in watchCommands.
            if (lastCore == null && System.currentTimeMillis() - opened >= SETTLE_MS) queueRules(core());
            // The open load and a core switch are not plays: no sounds, no
            // stars, no celebration. Silent resync.
            lastCore = System.currentTimeMillis() - opened < SETTLE_MS ? null : core();
            lastScore = plan.score();
            lastStars = stars;
            lastBad = plan.failing();
            // An already finished plan shows as won, in gold, with no fanfare.
            won = stars == 3;
            return;
        }

        // Any change in score, stars or failing count counts as a play.
        if (plan.score() != lastScore || stars != lastStars || plan.failing() != lastBad) {
            int delta = plan.score() - lastScore;
            // The rising note's pitch follows the score, divided by 4 for MOX and 3 otherwise and
            // capped at 14: uranium score 27 plays 9, and 60 would give 20 and plays 14.
            if (delta > 0) sounds.note(Math.min(14, plan.score() / (core() == StationReactor.Core.MOX ? 4 : 3)), 0.6f, 60);
            else if (delta < 0) sounds.down();
            // The buzz fires only when the failing count grows, not when it shrinks.
            if (plan.failing() > lastBad) sounds.buzz();
            // Stars one and two pop as they come; the third is left to celebrate(), which stamps
            // all three together.
            if (stars > lastStars && stars < 3) {
                sounds.star(stars);
                stamped[stars - 1] = System.currentTimeMillis();
            }
            // Only the move from below three to three celebrates; staying at three does not replay
            // it.
            if (stars == 3 && lastStars < 3) celebrate(channels);
            if (stars < 3) won = false;

            // The placement speaks, unless the win banner does.
            if (stars != 3 && clicked >= 0) {
                String line = clickedPart == StationReactor.Channel.EMPTY
                        ? tr("log.cleared", cellName(clicked), pad(plan.score(), 2))
                        : tr("log.placed", cellName(clicked),
                        tr("part." + partKey(clickedPart)), pad(plan.score(), 2));
                // Appends the uncooled and runaway counts after the placement line.
                if (plan.uncooled() > 0) line += tr("log.dry", plan.uncooled());
                if (plan.runaway() > 0) line += tr("log.wild", plan.runaway());
                say(line);
            }
            lastScore = plan.score();
            lastStars = stars;
            lastBad = plan.failing();
        }
    }

    private void celebrate(StationReactor.Channel[] channels) {
        won = true;
        // The core light show, with a note for each of its steps.
        art.celebrate(channels, step -> sounds.note(step + 6, 0.5f, 0));
        sounds.fanfare();
        // The stars and the banner arrive once the light show has played.
        long now = System.currentTimeMillis();
        // Stars land 1200, 1350 and 1500 ms from now; output() shows a star only once its time has
        // passed, so they appear after the light show, each with its pop.
        for (int k = 0; k < 3; k++) stamped[k] = now + 1200 + k * 150L;
        log = tr("log.won", core().best);
        // The future logAt keeps the banner untyped for 1.3 s, and statusBar() cannot replace it
        // until 3.5 s after that.
        logAt = now + 1300;
        queuedLogs.clear();
    }

    private void watchCommands() {
        int count = menu.commandCount();
        // The first call and the settle window only record the count, so an outcome from before
        // the screen opened is not replayed.
        if (seenCommand < 0 || System.currentTimeMillis() - opened < SETTLE_MS) {
            seenCommand = count;
            return;
        }
        // A changed count, not the outcome value, marks a new command, so two identical outcomes
        // in a row both register.
        if (count == seenCommand) return;
        seenCommand = count;
        commandAt = System.currentTimeMillis();

        // A switch plays the eject sound only when it actually moved parts out; any other error
        // outcome buzzes.
        StationRunner.Command outcome = menu.commandOutcome();
        if (outcome == StationRunner.Command.INJECTED || outcome == StationRunner.Command.INJECTED_PART)
            sounds.inject();
        else if (outcome == StationRunner.Command.EJECTED || outcome == StationRunner.Command.DRAINING
                || (outcome == StationRunner.Command.SWITCHED && menu.commandMoved() > 0))
            sounds.eject();
        else if (outcome.error()) sounds.buzz();

        // The acknowledgement, as a translated terminal line.
        say(outcome == StationRunner.Command.SWITCHED
                ? tr("result.switched.log", coreName(core()), menu.commandMoved())
                : tr("result." + outcome.name().toLowerCase(java.util.Locale.ROOT) + ".log",
                menu.commandMoved(), menu.commandMissing()));
        // say() has just cleared the queue, so the new core's rules type after the
        // acknowledgement. The tool resets to FUEL because the previous palette's control rod may
        // not exist in the new one.
        if (outcome == StationRunner.Command.SWITCHED) {
            queueRules(core());
            tool = StationReactor.Channel.FUEL;
        }
    }

    /** True while the IO ports should shout this kind of failure. */
    private boolean recentError(StationRunner.Command... kinds) {
        // Only the latest outcome counts, and only for ERROR_MS after it arrived; with no command
        // yet, commandAt is 0 and nothing shows.
        if (commandAt <= 0 || System.currentTimeMillis() - commandAt > ERROR_MS) return false;
        StationRunner.Command outcome = menu.commandOutcome();
        for (StationRunner.Command kind : kinds) if (outcome == kind) return true;
        return false;
    }

    // ------------------------------------------------------------------

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // Follows the menu's mute flag every frame, so a toggle from the server takes effect on
        // the next frame.
        sounds.mute(menu.muted());
        sounds.update();

        StationReactor.Core core = core();
        StationReactor.Channel[] plan = screenPlan();
        int[] items = screenItems();
        // planned scores the layout alone; live also uses the rods actually in the machine and the
        // overdrive flag, which is on whenever the safeties are off.
        StationReactor.Analysis planned = StationReactor.plan(plan, core);
        boolean overdrive = !menu.safeties();
        StationReactor.Analysis live = StationReactor.analyse(plan, rodsInScreenOrder(), overdrive, core);

        // These run before any drawing so won, the stars and the log are current for this frame.
        watch(planned, plan);
        watchCommands();
        sample(live);
        // Guards against a core change from elsewhere leaving a tool, such as the control rod,
        // that the current palette does not have.
        if (!java.util.List.of(tools()).contains(tool)) tool = StationReactor.Channel.FUEL;

        // The inverse of the translate and scale applied below: with unit 1 and origin (160, 90),
        // the mouse at (482, 166) is design point (322, 76), the art's corner.
        float ux = (mouseX - originX) / unit, uy = (mouseY - originY) / unit;
        // The art is drawn at 2x from ART_X/ART_Y, so design units are halved into art pixels
        // before the cell lookup. While the modal is open nothing hovers.
        int over = warning ? -1 : CoreArt.cellAt((ux - ART_X) / 2f, (uy - ART_Y) / 2f);
        if (over != hover) {
            hover = over;
            if (over >= 0 && over != lastTickCell) sounds.tick();
            lastTickCell = over;
        }
        // The status bar explains what placing the tool on the hovered cell
        // would do - only when the cell differs from the tool.
        hoverLog = hover >= 0 && plan[hover] != tool
                ? hoverLine(plan, planned) : "";

        // Drawn in raw window pixels before the transform, so it also fills the margins around the
        // design space.
        graphics.fill(0, 0, width, height, GROUND);
        PoseStack pose = graphics.pose();
        pose.pushPose();
        pose.translate(originX, originY, 0);
        pose.scale(unit, unit, 1f);
        // Panels re-add their rectangles as they draw, so the click handlers always test the
        // layout of the last frame drawn.
        hits.clear();

        // The warning is a modal: nothing behind it is clickable, and nothing
        // behind it is even shown as if it were.
        float hx = warning ? -1 : ux, hy = warning ? -1 : uy;
        // Draw order matters only for overlap: the status bar is drawn last among the panels, and
        // the modal over all of them.
        topBar(graphics, hx, hy);
        output(graphics, planned, live);
        loadout(graphics, plan, items, hx, hy);
        core(graphics, plan, items, planned, hx, hy);
        physics(graphics, live, overdrive);
        forecast(graphics, live, overdrive);
        statusBar(graphics, planned, live, overdrive);
        if (warning) {
            // Clearing again leaves only the modal's two buttons clickable; the modal gets the
            // real mouse position for its own hover.
            hits.clear();
            warning(graphics, ux, uy);
        }
        pose.popPose();
    }

    /**
     * Once a second: generation for the history, and the temperature trend
     * that drives the quoted k.
     */
    private void sample(StationReactor.Analysis live) {
        long now = System.currentTimeMillis();
        // lastSample starts at 0, so the first frame samples at once; after that at most one
        // sample per second.
        if (now - lastSample < 1000) return;
        lastSample = now;
        // Shifts the history one slot toward the start, dropping the oldest value.
        System.arraycopy(history, 1, history, 0, HISTORY - 1);
        // Generation is shown against best x unit x heat scale, with up to 10% random jitter and
        // capped at 1: half of full shows between 0.45 and 0.5.
        float full = core().best * core().unit * live.heatScale();
        history[HISTORY - 1] = running()
                ? Math.min(1f, live.generation() / full * (0.9f + 0.1f * (float) Math.random()))
                : 0f; // shut down is shown, not faked
        float t = menu.temperature();
        // The degrees gained since the previous sample, about a second ago; sample() is its only
        // writer.
        trend = previousTemperature < 0 ? 0 : t - previousTemperature;
        previousTemperature = t;
    }

    // ------------------------------------------------------------------
    // Frame primitives. All in terminal units.

    /** An outlined panel with its title and note cut into the top edge. */
    private static void box(GuiGraphics graphics, int x0, int y0, int x1, int y1,
                            String title, String note, int edge, int noteColour) {
        // Coordinates are inclusive, hence the +1 on the outline size.
        graphics.renderOutline(x0, y0, x1 - x0 + 1, y1 - y0 + 1, edge);
        if (!title.isEmpty()) {
            // A one-unit strip of ground colour cuts the top edge behind the title, which is drawn
            // 3 units up so it straddles the line.
            graphics.fill(x0 + 8, y0, x0 + 8 + TerminalText.width(title) + 8, y0 + 1, GROUND);
            TerminalText.draw(graphics, title, x0 + 12, y0 - 3, TITLE, 1f);
        }
        if (!note.isEmpty()) {
            // The note is cut into the edge the same way, right-aligned to end 10 units inside x1.
            int nw = TerminalText.width(note);
            graphics.fill(x1 - 12 - nw - 4, y0, x1 - 7, y0 + 1, GROUND);
            TerminalText.right(graphics, note, x1 - 10, y0 - 3, noteColour, 1f);
        }
    }

    private static void box(GuiGraphics graphics, int x0, int y0, int x1, int y1, String title, String note, int edge) {
        box(graphics, x0, y0, x1, y1, title, note, edge, LABEL);
    }

    /** label ...... value, crisp both ends. */
    private static void row(GuiGraphics graphics, int x0, int x1, int y, String label, String value, int colour) {
        // Label flush left at x0 and value right-aligned so it ends at x1 inclusive.
        TerminalText.draw(graphics, label, x0, y, LABEL, 1f);
        TerminalText.right(graphics, value, x1 + 1, y, colour, 1f);
    }

    private static boolean inside(float x, float y, int[] r) {
        // Inclusive on all four edges; the rectangle layout is {x0, y0, x1, y1, id}.
        return x >= r[0] && x <= r[2] && y >= r[1] && y <= r[3];
    }

    // ------------------------------------------------------------------

    private void topBar(GuiGraphics graphics, float ux, float uy) {
        // draw() returns the x where the text ended, so the path follows the root crumb.
        float x = TerminalText.draw(graphics, tr("crumbs.root"), 14, 11, TITLE, 1f);
        TerminalText.draw(graphics, tr("crumbs.path"), x + 8, 11, LABEL, 1f);

        // The status pill. What it says comes from the menu.
        StationRunner.Status status = menu.status();
        // Flux tilt and injection carry their countdowns; every other status uses its lower-case
        // name as the key.
        String pill = switch (status) {
            case FLUX_TILT -> tr("status.flux_tilt", minutes(menu.tiltSeconds()));
            case INJECTING -> tr("status.injecting", minutes(menu.reserveSeconds()));
            default -> tr("status." + status.name().toLowerCase(java.util.Locale.ROOT));
        };
        int tone = switch (status) {
            case WARMING, OVERDRIVE -> AMBER;
            case ONLINE -> GREEN;
            case OFFLINE, NO_FUEL -> LABEL;
            default -> RED;
        };
        // A won plan turns the green online pill gold; other tones are kept.
        if (won && tone == GREEN) tone = GOLD;

        // Alarm states blink; the rest hold steady.
        boolean blink = status.alarm() && System.currentTimeMillis() / 400 % 2 == 0;
        // The pill text is drawn at 2x, hence width x 2, with 8 units of padding each side; the
        // pill ends at 946.
        int pw = TerminalText.width(pill) * 2 + 16;
        int px0 = 946 - pw;
        // Alpha 0x26 makes the resting fill a faint tint of the tone.
        graphics.fill(px0, 6, 947, 25, blink ? tone : (tone & 0x00FFFFFF) | 0x26000000);
        graphics.renderOutline(px0, 6, pw + 1, 19, tone);
        TerminalText.centre(graphics, pill, px0 + pw / 2f + 1, 9, blink ? GROUND : tone, 2f);

        // Controls left of the pill: power, redstone, safeties, sound.
        String[] labels = {
                tr(menu.enabled() ? "power.on" : "power.off"),
                tr("redstone." + menu.redstoneMode().name().toLowerCase(java.util.Locale.ROOT)),
                tr(menu.safeties() ? "safeties.on" : "safeties.off"),
                tr(menu.muted() ? "sound.off" : "sound.on")
        };
        int[] colours = {
                menu.enabled() ? GREEN : RED,
                LABEL,
                menu.safeties() ? GREEN : RED,
                menu.muted() ? LABEL : CYAN
        };
        int[] ids = {HIT_POWER, HIT_REDSTONE, HIT_SAFETY, HIT_SOUND};

        // Laid out right to left from the pill, so the sound control sits nearest it; each area
        // pads its label by 3 units and labels sit 22 units apart.
        int right = px0 - 16;
        int[][] areas = new int[4][];
        for (int slot = 3; slot >= 0; slot--) {
            int w = TerminalText.width(labels[slot]);
            areas[slot] = new int[] {right - w - 3, 7, right + 3, 22, ids[slot]};
            right -= w + 22;
        }
        // Areas are stored by slot, so they are drawn and registered in power, redstone, safeties,
        // sound order.
        for (int slot = 0; slot < 4; slot++) {
            int[] a = areas[slot];
            boolean lit = inside(ux, uy, a);
            if (lit) graphics.renderOutline(a[0], a[1], a[2] - a[0] + 1, a[3] - a[1] + 1, BOX);
            TerminalText.draw(graphics, labels[slot], a[0] + 3, 11, colours[slot], 1f);
            hits.add(a);
        }
        // The one-unit rule under the top bar.
        graphics.fill(0, 31, W, 32, BOX);
    }

    // ------------------------------------------------------------------
    // The score, its stars and segment bar, and the plan's numbers.

    private void output(GuiGraphics graphics, StationReactor.Analysis plan, StationReactor.Analysis live) {
        StationReactor.Core core = core();
        box(graphics, 12, 46, 300, 236, tr("output"), tr("output.note"),
                won ? GOLD : BOX);

        // The score is drawn twice at 8x, the dim copy 3 units down and right as a shadow.
        String heat = pad(plan.score(), 2);
        // A dim shadow behind the digits.
        TerminalText.draw(graphics, heat, 29, 69, UNLIT, 8f);
        TerminalText.draw(graphics, heat, 26, 66, TEXT, 8f);
        TerminalText.draw(graphics, "/" + core.best, 126, 106, LABEL, 3f);

        // ---- stars (a 5x5 pixel star each) -----------------------------
        int stars = plan.stars();
        // Rows top to bottom; '#' marks a lit pixel.
        String[] shape = {"..#..", "..#..", "#####", ".###.", "##.##"};
        long now = System.currentTimeMillis();
        for (int i = 0; i < 3; i++) {
            // stamped starts at 0, so stars already earned when the screen opens show at once with
            // no pop.
            boolean on = i < stars && now >= stamped[i];
            float age = (now - stamped[i]) / 450f;
            // Over 450 ms the scale eases from 2.4 down to 1: at half time it is 1 + 1.4 x 0.25 =
            // 1.35.
            float scale = on && age >= 0 && age < 1 ? 1f + 1.4f * (1f - age) * (1f - age) : 1f;
            PoseStack pose = graphics.pose();
            pose.pushPose();
            // Pixels are drawn from -10 to +10 around this point, so the pop grows about the
            // star's centre.
            pose.translate(210 + i * 28, 82, 0);
            pose.scale(scale, scale, 1f);
            for (int y = 0; y < 5; y++)
                for (int x = 0; x < 5; x++) {
                    if (shape[y].charAt(x) != '#') continue;
                    graphics.fill(x * 4 - 10, y * 4 - 10, x * 4 - 6, y * 4 - 6, on ? AMBER : UNLIT);
                }
            pose.popPose();
        }
        TerminalText.draw(graphics, tr("stars", stars), 200, 98, LABEL, 1f);

        // ---- the segments + the verdict --------------------------------
        int segments = (core.best + 1) / 2;
        int segmentWidth = (300 - 26 - 12) / segments - 2;
        int lit = (plan.score() + 1) / 2;
        for (int i = 0; i < segments; i++) {
            int x = 26 + i * (segmentWidth + 2);
            graphics.fill(x, 140, x + segmentWidth, 146, i < lit
                    ? (won ? GOLD : CYAN) : UNLIT);
        }
        // First match wins: won, then no rods, then uncooled, then runaway, then steady.
        String verdict;
        int tone;
        if (won) {
            verdict = tr("verdict.won");
            tone = GOLD;
        } else if (plan.rods() == 0) {
            verdict = tr("verdict.empty");
            tone = AMBER;
        } else if (plan.uncooled() > 0) {
            verdict = plan.uncooled() == 1 ? tr("verdict.dry_one") : tr("verdict.dry", plan.uncooled());
            tone = RED;
        } else if (plan.runaway() > 0) {
            verdict = plan.runaway() == 1 ? tr("verdict.wild_one") : tr("verdict.wild", plan.runaway());
            tone = RED;
        } else {
            verdict = tr("verdict.steady");
            tone = GREEN;
        }
        TerminalText.draw(graphics, verdict, 26, 154, tone, 2f);

        // ---- the numbers underneath ------------------------------------
        int toBest = core.best - plan.score();
        row(graphics, 26, 286, 178, tr("row.best"),
                tr("unit.heat", toBest <= 0 ? "+00" : "-" + pad(toBest, 2)),
                toBest <= 0 ? GREEN : toBest <= 6 ? AMBER : TEXT);
        // Cooled rods over all rods, red while any is uncooled.
        row(graphics, 26, 286, 190, tr("row.rods"), pad(plan.rods() - plan.uncooled(), 2) + " / " + pad(plan.rods(), 2),
                plan.uncooled() > 0 ? RED : GREEN);
        // MOX shows its hot rods that are held in check; uranium shows the graphite count instead.
        if (core == StationReactor.Core.MOX)
            row(graphics, 26, 286, 202, tr("row.tamed"), pad(plan.hot() - plan.runaway(), 2) + " / " + pad(plan.hot(), 2),
                    plan.runaway() > 0 ? RED : GREEN);
        else
            row(graphics, 26, 286, 202, tr("row.graphite"), pad(plan.graphite(), 2), TEXT);

        // Power: the plan's generation at its settled efficiency, scaled by
        // the live heat scale when rods are loaded, and by the overdrive
        // multiplier with safeties off. A failing plan makes nothing.
        float scale = live.rods() > 0 ? live.heatScale() : 1f;
        // A failing plan makes nothing. Otherwise planned generation x heat scale x efficiency at
        // the settled temperature, and x the overdrive multiplier with safeties off.
        float power = plan.failing() > 0 ? 0 : plan.generation() * scale
                * StationReactor.efficiency(plan.settledTemperature(), !menu.safeties())
                * (menu.safeties() ? 1f : StationReactor.OVERDRIVE);
        row(graphics, 26, 286, 214, tr("row.power"), tr("unit.fet", number(power)), TEXT);
    }

    // ------------------------------------------------------------------
    // Loadout: the supply racks and the machine's two ports.

    private void loadout(GuiGraphics graphics, StationReactor.Channel[] plan, int[] items,
                         float ux, float uy) {
        StationReactor.Core core = core();
        String id = core.name().toLowerCase(java.util.Locale.ROOT);
        // While not feeding, the note turns amber and the inject button flashes.
        boolean paused = !menu.feeding();
        box(graphics, 12, 252, 300, 500, tr("loadout"),
                paused ? tr("loadout.paused") : tr("loadout." + id),
                BOX, paused ? AMBER : LABEL);

        // Each rack returns the y below itself, so the racks stack.
        int y = 266;
        y = rack(graphics, y, plan, items, StationReactor.Channel.FUEL, menu.inputFuel(),
                tr("rack.fuel"), tr("rack.note." + id));
        y = rack(graphics, y, plan, items, StationReactor.Channel.MODERATOR, menu.inputGraphite(),
                tr("rack.graphite"), "");
        // The control rack's returned y is not used; the water row sits at a fixed y.
        if (core == StationReactor.Core.MOX)
            rack(graphics, y, plan, items, StationReactor.Channel.CONTROL, menu.inputControl(),
                    tr("rack.control"), "");

        // Water: the tank level.
        int water = menu.water();
        TerminalText.draw(graphics, tr("row.water"), 26, 406, LABEL, 1f);
        graphics.fill(66, 407, 67 + 164, 412, UNLIT);
        // The bar's width is proportional to water over the tank size, capped at full: 165 units
        // at a full tank.
        graphics.fill(66, 407, 66 + Math.round(165f * Math.min(1f, water / (float) StationRunner.TANK)), 412, 0xFF2A74C0);
        // More than 4000 mB is green, any water amber, none red.
        TerminalText.right(graphics, water > 0 ? tr("unit.mb", number(water)) : tr("water.none"), 287, 406,
                water > 4000 ? GREEN : water > 0 ? AMBER : RED, 1f);

        // ---- the IO ports ----------------------------------------------
        boolean inError = recentError(StationRunner.Command.NO_INPUT);
        boolean outError = recentError(StationRunner.Command.NO_OUTPUT,
                StationRunner.Command.EJECTED_PART);
        float x = TerminalText.draw(graphics, tr("port.in"), 26, 420, LABEL, 1f);
        TerminalText.draw(graphics, inError ? tr("port.err.input") : port(menu.inputKind(), -1),
                x + 6, 420, inError ? RED : (menu.inputKind() == 0 ? AMBER : TEXT), 1f);

        // EJECTED_PART reads as a full output, the other error as a missing one.
        String out = outError
                ? tr(menu.commandOutcome() == StationRunner.Command.EJECTED_PART
                ? "port.err.full" : "port.err.output")
                : port(menu.outputKind(), menu.outputFree());
        // The output text is right-aligned to 287 and its label placed to its left.
        float ox = 287 - TerminalText.width(out);
        TerminalText.draw(graphics, out, ox, 420,
                outError ? RED : (menu.outputKind() == 0 ? AMBER : TEXT), 1f);
        TerminalText.right(graphics, tr("port.out"), ox - 6, 420, LABEL, 1f);

        // ---- buttons ---------------------------------------------------
        int[] inject = {26, 436, 286, 460, HIT_INJECT};
        int[] eject = {26, 466, 286, 490, HIT_EJECT};
        // Flashes amber every 600 ms while feeding is paused.
        key(graphics, inject, tr("inject"), inside(ux, uy, inject),
                paused && System.currentTimeMillis() / 600 % 2 == 0 ? AMBER : CYAN);
        key(graphics, eject, tr("eject"), inside(ux, uy, eject), CYAN);
        hits.add(inject);
        hits.add(eject);
    }

    private int rack(GuiGraphics graphics, int y, StationReactor.Channel[] plan, int[] items,
                     StationReactor.Channel part, int available, String label, String note) {
        int planned = 0, in = 0;
        // Counts the planned cells for this part and how many hold the matching item: codes 2 to 4
        // for fuel, 1 for graphite, 7 for anything else.
        for (int i = 0; i < plan.length; i++) {
            if (plan[i] != part) continue;
            planned++;
            int item = items[i];
            in += switch (part) {
                case FUEL -> item >= 2 && item <= 4 ? 1 : 0;
                case MODERATOR -> item == 1 ? 1 : 0;
                default -> item == 7 ? 1 : 0;
            };
        }
        // How many missing parts could arrive: all of them through a pipe (kind 2), up to the
        // stock on hand from a chest (kind 1), none otherwise. Planned 6, in 2 and a chest with 3
        // gives 3 waiting.
        int waiting = Math.min(planned - in, menu.inputKind() == 2 ? planned - in : menu.inputKind() == 1 ? available : 0);

        float x = TerminalText.draw(graphics, label, 26, y + 2, LABEL, 1f);
        if (!note.isEmpty())
            TerminalText.draw(graphics, note, x + 8, y + 2, core() == StationReactor.Core.MOX ? MOX_MARK : 0xFFFF8A3D, 1f);

        // Nothing planned is grey, all in is green, all coverable is amber, and a shortfall even
        // after waiting is red: 2 in plus 3 waiting of 6 is red.
        int colour = planned == 0 ? LABEL : in == planned ? GREEN
                : in + waiting == planned ? AMBER : RED;
        TerminalText.right(graphics, in + "/" + planned, 287, y - 2, colour, 2f);

        // Rods and blocks use different pitches; when the rack overflows,
        // the last slot shows how many more there are.
        boolean rod = part == StationReactor.Channel.FUEL;
        // Rods sit 13 units apart and blocks 21, so 260 units hold 20 rods or 12 blocks.
        int pitch = rod ? 13 : 21;
        int fit = 260 / pitch;
        int top = y + 16;
        if (planned == 0)
            TerminalText.draw(graphics, tr("rack.none"), 26, top + (rod ? 9 : 5), DIM, 1f);
        for (int k = 0; k < Math.min(planned, fit); k++) {
            // On overflow the last slot shows the count not drawn, itself included: 15 blocks with
            // 12 fitting draws 11 slots and "+4".
            if (k == fit - 1 && planned > fit) {
                TerminalText.draw(graphics, "+" + (planned - fit + 1), 26 + k * pitch, top + 5, LABEL, 1f);
                break;
            }
            // Slots are counted, not mapped to cells: the first in are loaded, the next waiting
            // are amber, and the rest are missing.
            int state = k < in ? 0 : k < in + waiting ? 1 : 2;
            int sx = 26 + k * pitch;
            if (rod) slotRod(graphics, sx, top, state);
            else slotBlock(graphics, sx, top, state, part);
        }
        // Returns the y below this rack: slot height (26 for rods, 18 for blocks) plus 10 units of
        // gap.
        return top + (rod ? 26 : 18) + 10;
    }

    /** A fuel rod slot: loaded, waiting for input, or missing. */
    private void slotRod(GuiGraphics graphics, int x, int y, int state) {
        // Missing slots get a dark red outline.
        graphics.renderOutline(x, y, 10, 26, state == 2 ? RACK_RED : BOX);
        if (state == 0) {
            graphics.fill(x + 3, y + 3, x + 7, y + 23, SILVER);
            graphics.fill(x + 3, y + 3, x + 4, y + 23, 0xFFE6EBF0);
            // The rod's tip shows the core: gold for MOX, orange otherwise.
            graphics.fill(x + 3, y + 3, x + 7, y + 8, core() == StationReactor.Core.MOX ? GOLD : 0xFFFF8A3D);
        } else if (state == 1) {
            for (int yy = y + 3; yy < y + 23; yy += 3) graphics.fill(x + 3, yy, x + 7, yy + 1, AMBER);
        } else {
            graphics.fill(x + 3, y + 21, x + 7, y + 23, RED);
        }
    }

    private static void slotBlock(GuiGraphics graphics, int x, int y, int state, StationReactor.Channel part) {
        graphics.renderOutline(x, y, 18, 18, state == 2 ? RACK_RED : BOX);
        // A loaded graphite block is a dark tile; any other loaded block, here the control block,
        // is a cross.
        if (state == 0 && part == StationReactor.Channel.MODERATOR) {
            graphics.fill(x + 3, y + 3, x + 15, y + 15, 0xFF30343A);
            graphics.fill(x + 3, y + 3, x + 15, y + 4, 0xFF5A6068);
            graphics.fill(x + 7, y + 7, x + 11, y + 11, 0xFF101215);
        } else if (state == 0) {
            graphics.fill(x + 3, y + 8, x + 15, y + 10, SILVER);
            graphics.fill(x + 8, y + 3, x + 10, y + 15, SILVER);
            graphics.fill(x + 7, y + 7, x + 11, y + 11, 0xFF3A3F47);
        } else if (state == 1) {
            for (int k = 3; k < 15; k += 3) {
                graphics.fill(x + k, y + 3, x + k + 1, y + 4, AMBER);
                graphics.fill(x + k, y + 14, x + k + 1, y + 15, AMBER);
                graphics.fill(x + 3, y + k, x + 4, y + k + 1, AMBER);
                graphics.fill(x + 14, y + k, x + 15, y + k + 1, AMBER);
            }
        } else {
            graphics.fill(x + 7, y + 12, x + 11, y + 14, RED);
        }
    }

    private static String port(int kind, int free) {
        // Kind 1 is a chest, shown with its free count when free is 0 or more; the input port
        // passes -1 to leave that out. Kind 2 is a pipe, and anything else reads as no port.
        return switch (kind) {
            case 1 -> free >= 0 ? tr("port.chest_free", free) : tr("port.chest");
            case 2 -> tr("port.pipe");
            default -> tr("port.none");
        };
    }

    /** A button: a bordered box, filled with its colour when lit. */
    private static void key(GuiGraphics graphics, int[] a, String label, boolean lit, int colour) {
        // Corners are inclusive, hence a[2] + 1 and a[3] + 1.
        if (lit) graphics.fill(a[0], a[1], a[2] + 1, a[3] + 1, colour);
        else graphics.renderOutline(a[0], a[1], a[2] - a[0] + 1, a[3] - a[1] + 1, colour);
        TerminalText.centre(graphics, label, (a[0] + a[2]) / 2f + 1, a[1] + 5, lit ? GROUND : colour, 2f);
    }

    // ------------------------------------------------------------------
    // The core: grid, tool palette, legend and rules.

    private void core(GuiGraphics graphics, StationReactor.Channel[] plan, int[] items,
                      StationReactor.Analysis planned, float ux, float uy) {
        StationReactor.Core core = core();
        // The note reads live while running, plan otherwise.
        box(graphics, 312, 46, 648, 500, "", tr(running() ? "core.live" : "core.plan"),
                won ? GOLD : BOX);
        tabs(graphics, ux, uy);

        // The core art at 2x, below the tabs.
        art.render(new CoreArt.View(core, plan, items, planned, running(), hover, tool, won));
        // Draws the art rendered just above at 2x from its fixed origin.
        art.draw(graphics, ART_X, ART_Y, 2);

        // ---- gutter: A-E and 1-5 -------------------------------------
        int gx0 = ART_X + 8, gy0 = ART_Y + 8; // the grid inside the casing, 60 units a cell
        // The grid sits 8 units inside the casing, with 60 units per cell, so each letter and
        // number is centred on its column or row.
        for (int i = 0; i < 5; i++) {
            TerminalText.draw(graphics, String.valueOf("ABCDE".charAt(i)), gx0 + i * 60 + 27, gy0 - 14, LABEL, 1f);
            TerminalText.draw(graphics, String.valueOf(i + 1), gx0 - 13, gy0 + i * 60 + 26, LABEL, 1f);
        }

        // ---- tool palette ----------------------------------------------
        StationReactor.Channel[] tools = tools();
        // Five slots are 62 wide on a 66 pitch from 317, ending at 643; four are 75 wide on an 80
        // pitch from 326, ending at 641. Both fit inside the core box's right edge at 648.
        int slotWidth = tools.length == 5 ? 62 : 75, pitch = tools.length == 5 ? 66 : 80;
        int start = tools.length == 5 ? 317 : 326;
        for (int i = 0; i < tools.length; i++) {
            int x0 = start + i * pitch;
            // x1 is slotWidth - 1 because hit rectangles are inclusive.
            int[] area = {x0, 420, x0 + slotWidth - 1, 438, HIT_TOOL + i};
            boolean picked = tools[i] == tool;
            if (picked) graphics.fill(x0, 420, x0 + slotWidth, 439, CYAN);
            else graphics.renderOutline(x0, 420, slotWidth, 19, inside(ux, uy, area) ? CYAN : BOX);
            graphics.fill(x0 + 4, 426, x0 + 9, 432, toolColour(tools[i]));
            TerminalText.draw(graphics, tr("tool." + partKey(tools[i])), x0 + 12, 426, picked ? GROUND : TEXT, 1f);
            hits.add(area);
        }

        // The hint is given the tool count, which is also the highest number key that picks a
        // tool.
        TerminalText.centre(graphics, tr("hint", tools.length), 480, 448, LABEL, 1f);

        // ---- legend ----------------------------------------------------
        // MOX adds its fuel mark and the control rod.
        java.util.List<Object[]> legend = new java.util.ArrayList<>(java.util.List.of(
                new Object[] {tr("legend.water"), CYAN},
                new Object[] {tr("legend.dry"), RED},
                new Object[] {tr("legend.graphite"), GOLD}));
        // MOX adds its fuel mark and the control rod before the unloaded entry, which stays last.
        if (core == StationReactor.Core.MOX) {
            legend.add(new Object[] {tr("legend.mox"), MOX_MARK});
            legend.add(new Object[] {tr("legend.control"), SILVER});
        }
        legend.add(new Object[] {tr("legend.unloaded"), AMBER});
        // Each entry takes its text, 13 units for the swatch and 10 of spacing; the trailing 10 is
        // dropped so the row centres on 480, the core box's middle.
        int total = 0;
        for (Object[] entry : legend) total += TerminalText.width((String) entry[0]) + 13 + 10;
        int x = 480 - (total - 10) / 2;
        for (Object[] entry : legend) {
            graphics.fill(x, 465, x + 9, 468, (int) entry[1]);
            // Continues from where the text ended, plus the spacing.
            x = (int) TerminalText.draw(graphics, (String) entry[0], x + 13, 462, LABEL, 1f) + 10;
        }

        // ---- the inline gameplay rules --------------------------------
        String rules = core == StationReactor.Core.MOX ? "rules.mox." : "rules.uranium.";
        // Two rule lines per core, centred on the core box.
        TerminalText.centre(graphics, tr(rules + "1"), 480, 476, RULE, 1f);
        TerminalText.centre(graphics, tr(rules + "2"), 480, 488, RULE, 1f);
    }

    /** One tab per core, with the score of its plan; only the other core's
     *  tab is clickable. */
    private void tabs(GuiGraphics graphics, float ux, float uy) {
        // Each tab's score comes from its own core's plan: the menu's current plan for the picked
        // tab, the stored other plan for the rest.
        int x = 320;
        StationReactor.Core picked = core();
        StationReactor.Channel[] other = menu.otherPlan();
        for (StationReactor.Core tab : StationReactor.Core.values()) {
            int score = StationReactor.plan(tab == picked ? menu.plan() : other, tab).score();
            String text = coreName(tab) + "  " + pad(score, 2);
            int w = TerminalText.width(text) + 16;
            int[] area = {x, 38, x + w, 52, HIT_TAB};
            // Only an unpicked tab lights on hover or is registered; the picked one is a solid
            // cyan label.
            boolean lit = tab != picked && inside(ux, uy, area);
            graphics.fill(x, 38, x + w + 1, 53, tab == picked ? CYAN : GROUND);
            if (tab != picked) {
                graphics.renderOutline(x, 38, w + 1, 15, lit ? CYAN : BOX);
                hits.add(area);
            }
            TerminalText.draw(graphics, text, x + 8, 42, tab == picked ? GROUND : (lit ? TEXT : LABEL), 1f);
            // Tabs follow each other with 6 units between them.
            x += w + 6;
        }
    }

    /** The confirmation modal for switching cores while parts are loaded. */
    private void warning(GuiGraphics graphics, float ux, float uy) {
        // A translucent dark wash over the whole design space.
        graphics.fill(0, 0, W, H, 0xA60B0D11);

        int x0 = 270, y0 = 190, x1 = 690, y1 = 350;
        // Flips the ordinal between 0 and 1 to name the core the switch would select.
        StationReactor.Core to = StationReactor.Core.byId(1 - core().ordinal());
        graphics.fill(x0, y0, x1 + 1, y1 + 1, GROUND);
        graphics.renderOutline(x0, y0, x1 - x0 + 1, y1 - y0 + 1, AMBER);
        graphics.fill(x0, y0, x1 + 1, y0 + 15, AMBER);
        TerminalText.draw(graphics, tr("warn.head", coreName(to)), x0 + 8, y0 + 4, GROUND, 1f);

        int fuel = 0, graphite = 0, control = 0, other = 0;
        // Counts loaded items by code as the racks do; any code not recognised counts as other.
        for (int i = 0; i < StationRunner.CHANNELS; i++) switch (menu.item(i)) {
            case 0 -> {}
            case 1 -> graphite++;
            case 2, 3, 4 -> fuel++;
            case 7 -> control++;
            default -> other++;
        }
        java.util.List<String> parts = new java.util.ArrayList<>();
        if (fuel > 0) parts.add(tr("warn.fuel", fuel));
        if (graphite > 0) parts.add(tr("warn.graphite", graphite));
        if (control > 0) parts.add(tr("warn.control", control));
        if (other > 0) parts.add(tr("warn.other", other));
        // The headline gives the total of all four counts.
        TerminalText.draw(graphics, tr("warn.big", fuel + graphite + control + other),
                x0 + 14, y0 + 30, AMBER, 2f);
        TerminalText.draw(graphics, tr("warn.1", coreName(core()), String.join(", ", parts)),
                x0 + 14, y0 + 58, TEXT, 1f);
        TerminalText.draw(graphics, tr("warn.2"), x0 + 14, y0 + 72, TEXT, 1f);
        // Names the output port the parts would go to.
        TerminalText.draw(graphics,
                tr("warn.3", port(menu.outputKind(), menu.outputFree()), coreName(core())),
                x0 + 14, y0 + 86, LABEL, 1f);

        int[] go = {x0 + 14, y0 + 112, x0 + 260, y0 + 136, HIT_WARN_GO};
        int[] cancel = {x0 + 272, y0 + 112, x1 - 14, y0 + 136, HIT_WARN_CANCEL};
        // Go is always drawn filled, amber, turning gold on hover.
        key(graphics, go, tr("warn.go"), true, inside(ux, uy, go) ? GOLD : AMBER);
        key(graphics, cancel, tr("warn.cancel"), inside(ux, uy, cancel), LABEL);
        hits.add(go);
        hits.add(cancel);
    }

    /** What placing the current tool on the hovered cell would change,
     *  from the plan scores before and after. */
    private String hoverLine(StationReactor.Channel[] plan, StationReactor.Analysis now) {
        // Re-plans a copy with the tool on the hovered cell; the score difference is signed, so 3
        // shows "+3", -2 "-2" and 0 "0".
        StationReactor.Channel[] after = plan.clone();
        after[hover] = tool;
        StationReactor.Analysis then = StationReactor.plan(after, core());
        int delta = then.score() - now.score();
        String line = tr("log.hover", cellName(hover), tr("part." + partKey(tool)),
                delta > 0 ? "+" + delta : String.valueOf(delta));
        // One suffix at most, first match wins: an uncooled fuel rod, then a fuel rod that needs
        // control, then a change in the failing count.
        if (tool == StationReactor.Channel.FUEL && !then.cooled()[hover]) {
            int dry = 0;
            // Counts the neighbours that would not be coolant after the placement.
            for (int n : StationReactor.neighbours(hover))
                dry += after[n] == StationReactor.Channel.COOLANT ? 0 : 1;
            line += tr("log.hover.needs", dry);
        } else if (tool == StationReactor.Channel.FUEL && then.wild()[hover])
            line += tr("log.hover.control");
        else if (then.failing() > now.failing())
            line += tr("log.hover.dries", then.failing() - now.failing());
        else if (then.failing() < now.failing())
            line += tr("log.hover.cools", now.failing() - then.failing());
        return line;
    }

    // ------------------------------------------------------------------
    // The live panel: readings and generation history.

    private void physics(GuiGraphics graphics, StationReactor.Analysis live, boolean overdrive) {
        // The note is the time since the screen opened.
        box(graphics, 660, 46, 948, 300, tr("physics"),
                clock((System.currentTimeMillis() - opened) / 1000), BOX);

        boolean on = running();
        // Full scale as in sample(); load is generation over it, zero when shut down or when full
        // is not positive.
        float full = core().best * core().unit * live.heatScale();
        float thermal = on ? live.generation() : 0;
        float load = full <= 0 ? 0 : thermal / full;
        float temperature = menu.temperature();

        // k and reactivity are display values derived from the temperature
        // trend sampled once a second.
        float k = live.rods() == 0 ? 0 : !on ? 0.95f
                : 1f + Math.max(-0.0099f, Math.min(0.0099f, trend * 0.0005f));
        // While running, k is 1 plus the trend x 0.0005, held within 0.0099: a rise of 4 degrees a
        // second gives k = 1.002 and pcm = 0.002 / 1.002 x 100000, about +200. Shut down, k = 0.95
        // gives about -5263.
        float pcm = k <= 0 ? 0 : (k - 1f) / k * 100000f;

        // Water drawn for the heat the coolant carries; nothing when shut down.
        float water = on ? (live.generation() - live.stranded()) / StationRunner.heatPerWater(overdrive) : 0f;

        // Average burnup of the loaded fuel rods: 0% fresh, 100% spent.
        float burnup = 0f;
        // Averages 1 minus fuel left over channels holding fuel codes 2 to 4; item() and
        // fuelLeft() are both read in channel order, so they match.
        int rods = 0;
        for (int i = 0; i < StationRunner.CHANNELS; i++) {
            int item = menu.item(i);
            if (item < 2 || item > 4) continue;
            burnup += 1f - menu.fuelLeft(i);
            rods++;
        }
        burnup = rods == 0 ? 0 : burnup / rods;

        // Each row: key, value, and the 0..1 level that colours it. Rows
        // tighten when there are more than twelve.
        java.util.List<Object[]> rows = new java.util.ArrayList<>();
        // Each row's third element must be a float, because the drawing loop casts it to Float
        // before colouring.
        rows.add(new Object[] {"thermal", tr("unit.fet", number(thermal)), load});
        rows.add(new Object[] {"efficiency", tr("unit.percent", String.format("%.1f", menu.efficiencyPermille() / 10f)),
                menu.efficiencyPermille() / 1000f});
        rows.add(new Object[] {"temperature", tr("unit.c", pad(Math.round(temperature), 4)), temperature / 900f});
        // A display value derived from thermal output: 5900 gives 0.80.
        rows.add(new Object[] {"flux", tr("unit.flux", String.format("%.2f", thermal / 590f * 0.08f)), load * 0.8f});
        rows.add(new Object[] {"k", String.format("%.4f", k), on ? Math.abs(k - 1f) * 40f + 0.2f : 0.1f});
        rows.add(new Object[] {"reactivity", tr("unit.pcm", (pcm >= 0 ? "+" : "") + Math.round(pcm)),
                on ? Math.abs(pcm) / 100f : 0.1f});
        if (core() == StationReactor.Core.MOX)
            rows.add(new Object[] {"controls", pad(live.controls(), 2), 0.2f});
        rows.add(new Object[] {"channels", pad(live.working(), 2) + " / " + pad(live.coolants(), 2),
                live.coolants() == 0 ? 0f : 0.3f});
        // Draw and steam show the same figure.
        rows.add(new Object[] {"draw", tr("unit.mbt", number(water)), load * 0.9f});
        rows.add(new Object[] {"steam", tr("unit.mbt", number(water)), load * 0.9f});
        rows.add(new Object[] {"burnup", tr("unit.percent", String.format("%.1f", burnup * 100f)),
                burnup});
        // The tilt level is (tilt - 1) x 4: a tilt of 1.2 gives 0.8, which is amber.
        rows.add(new Object[] {"tilt", on ? String.format("%.2f", tilt(live)) : "-",
                on ? (tilt(live) - 1f) * 4f : 0f});
        // The bonus is shown as the multiplier 1 + bonus / 1000, and the streak in tenths.
        rows.add(new Object[] {"steady", tr("steady.value",
                String.format("%.2f", 1f + menu.bonus() / 1000f),
                String.format("%.1f", menu.streak() / 10f)), 0f});
        // Only shown while reserve bays exist.
        if (menu.reserveBays() > 0) rows.add(new Object[] {"reserve",
                tr("reserve.value", menu.reserveBays(), minutes(menu.reserveSeconds())), 0f});

        // Twelve rows fit at 12 units; with MOX's extra row and the reserve row there can be 14,
        // which fit above the history at 11 units.
        int step = rows.size() > 12 ? 11 : 12;
        for (int i = 0; i < rows.size(); i++) {
            Object[] r = rows.get(i);
            row(graphics, 674, 934, 62 + i * step, tr("row." + r[0]), (String) r[1], level((Float) r[2]));
        }

        // ---- history ---------------------------------------------------
        TerminalText.draw(graphics, tr("history"), 674, 216, LABEL, 1f);
        // 52 bars, 4 wide on a 5 pitch, end at 933. Heights run to 64; above 38 and above 54
        // brighter bands are drawn from the top down to those heights.
        for (int i = 0; i < HISTORY; i++) {
            int x = 674 + i * 5;
            int h = Math.max(1, Math.round(history[i] * 64));
            graphics.fill(x, 286 - h, x + 4, 286, CYAN);
            if (h > 38) graphics.fill(x, 286 - h, x + 4, 248, 0xFF7FDCFF);
            if (h > 54) graphics.fill(x, 286 - h, x + 4, 232, TEXT);
        }
        graphics.fill(674, 287, 935, 288, BOX);
    }

    private static float tilt(StationReactor.Analysis live) {
        // Heat per quadrant, the centre row and column counting half to each
        // side; the tilt is the hottest quadrant over the mean.
        float[] q = new float[4];
        // Quadrant 0 is top-left, 1 top-right, 2 bottom-left and 3 bottom-right; the centre cell
        // puts a quarter of its heat in each.
        for (int i = 0; i < StationRunner.CHANNELS; i++) {
            int r = i / 5, c = i % 5;
            float heat = live.heat()[i];
            for (int k = 0; k < 4; k++) {
                float wr = r == 2 ? .5f : ((r < 2) == (k < 2) ? 1 : 0);
                float wc = c == 2 ? .5f : ((c < 2) == (k % 2 == 0) ? 1 : 0);
                q[k] += heat * wr * wc;
            }
        }
        float mean = (q[0] + q[1] + q[2] + q[3]) / 4f;
        // With no heat the tilt is 1. Uniform heat gives 1; all heat in one corner cell gives h
        // over h / 4, a tilt of 4.
        return mean <= 0 ? 1f : Math.max(Math.max(q[0], q[1]), Math.max(q[2], q[3])) / mean;
    }

    // ------------------------------------------------------------------
    // Forecast: the simulated temperature over the next two minutes.

    private void forecast(GuiGraphics graphics, StationReactor.Analysis live, boolean overdrive) {
        box(graphics, 660, 316, 948, 500, tr("forecast"), tr("forecast.note"), BOX);

        // Ask the model from the state it is in, including any running
        // flux-tilt countdown and the injection reserve.
        StationRunner.Status status = menu.status();
        // Ticks until instability: 0 if already unstable, the tilt countdown x 20 during a flux
        // tilt, and -1 otherwise. The reserve is converted to ticks the same way.
        int unstableIn = status == StationRunner.Status.UNSTABLE
                ? 0 : status == StationRunner.Status.FLUX_TILT
                ? menu.tiltSeconds() * 20 : -1;
        StationRunner.Forecast f = StationRunner.forecast(live, menu.temperature(), running(),
                overdrive, unstableIn, menu.reserveSeconds() * 20, FORECAST_TICKS, FORECAST_EVERY);
        float[] samples = f.samples();
        float end = samples[samples.length - 1];

        // Meltdown and scram quote when, in seconds; otherwise the verdict is cools when stopped,
        // rising when the last sample is more than 2 degrees above the one 12 samples before, and
        // settles otherwise.
        String verdict;
        int tone;
        if (f.outcome() == StationRunner.Outcome.MELTDOWN) {
            verdict = tr("forecast.meltdown", minutes(f.at() / 20));
            tone = RED;
        } else if (f.outcome() == StationRunner.Outcome.SCRAM) {
            verdict = tr("forecast.scram", minutes(f.at() / 20));
            tone = AMBER;
        } else if (!running()) {
            verdict = tr("forecast.cools", Math.round(end));
            tone = LABEL;
        } else if (end - samples[samples.length - 13] > 2) {
            verdict = tr("forecast.rising", Math.round(end));
            tone = AMBER;
        } else {
            verdict = tr("forecast.settles", Math.round(end));
            tone = GREEN;
        }
        TerminalText.draw(graphics, verdict, 674, 332, tone, 2f);

        // ---- the plot: 0..1031 °C over the 2-minute horizon ------------
        int gx0 = 674, gx1 = 934, gy0 = 360, gy1 = 474;
        // A faint dot grid every 8 units behind the plot.
        for (int x = gx0; x <= gx1; x += 8)
            for (int y = gy0; y <= gy1; y += 8) graphics.fill(x, y, x + 1, y + 1, UNLIT);
        graphics.renderOutline(gx0, gy0, gx1 - gx0 + 1, gy1 - gy0 + 1, BOX);

        // The limit drawn is the meltdown point in overdrive and the scram point otherwise, as a
        // dashed line of 2 units on and 2 off.
        float limit = overdrive ? StationRunner.MELTDOWN_AT : StationRunner.SCRAM_AT;
        int ly = y(limit, gy1);
        for (int x = gx0; x < gx1; x += 4) graphics.fill(x, ly, x + 2, ly + 1,
                overdrive ? RED : SCRAM_LINE);
        TerminalText.draw(graphics, tr(overdrive ? "forecast.line.meltdown" : "forecast.line.scram",
                Math.round(limit)), gx0 + 4, ly - 10, overdrive ? RED : SCRAM_LINE, 1f);

        // The curve takes the outcome's colour, cyan when nothing trips.
        int line = f.outcome() == StationRunner.Outcome.MELTDOWN ? RED
                : f.outcome() == StationRunner.Outcome.SCRAM ? AMBER : CYAN;
        // Each inner column maps linearly onto the sample index and interpolates between
        // neighbours. The last column maps to index n - 1, which is clamped to n - 2 with a
        // fraction of 1, so i + 1 stays valid.
        for (int x = gx0 + 1; x < gx1; x++) {
            float at = (float) (x - gx0 - 1) / (gx1 - gx0 - 2) * (samples.length - 1);
            int i = Math.min(samples.length - 2, (int) at);
            float t = samples[i] + (samples[i + 1] - samples[i]) * (at - i);
            int y = y(t, gy1);
            graphics.fill(x, y, x + 1, y + 2, line);
            // A very faint fill of the same colour runs from the curve to the plot's bottom.
            graphics.fill(x, y + 2, x + 1, gy1, (line & 0x00FFFFFF) | 0x10000000);
        }
        TerminalText.draw(graphics, "0", gx0, gy1 + 6, LABEL, 1f);
        TerminalText.centre(graphics, tr("forecast.mid"), (gx0 + gx1) / 2f, gy1 + 6, LABEL, 1f);
        TerminalText.right(graphics, tr("forecast.end"), gx1 + 1, gy1 + 6, LABEL, 1f);
    }

    /** Maps a temperature linearly to a plot row, clamped to the plot's top. */
    private static int y(float temperature, int bottom) {
        // 0 degrees sits 4 units above the bottom and 1031 degrees 110 above it; with bottom 474,
        // 515 degrees maps to 415. Values are capped at 1040 and the row is kept at or below
        // bottom - 112.
        return Math.max(bottom - 112,
                Math.round(bottom - 4 - Math.min(1040f, temperature) / 1031f * 110f));
    }

    // ------------------------------------------------------------------
    // The status bar: the log line and the readout segments.

    private void statusBar(GuiGraphics graphics, StationReactor.Analysis plan,
                           StationReactor.Analysis live, boolean overdrive) {
        // The bar and its top rule span the full design width.
        graphics.fill(0, 512, W, H, BAR);
        graphics.fill(0, 512, W, 513, BOX);

        long now = System.currentTimeMillis();
        // The next queued line replaces the current one when nothing is showing, or when the
        // current line has been up for 3.5 s.
        if (!queuedLogs.isEmpty() && (log.isEmpty() || now - logAt > 3500L)) {
            log = queuedLogs.remove(0);
            logAt = now;
        }
        // The hover annotation outranks the log; the log types in.
        String text;
        if (!hoverLog.isEmpty()) text = "> " + hoverLog;
        else {
            // Types one character per 18 ms, so a 36-character line is complete after 648 ms; a
            // future logAt gives zero.
            int typed = (int) Math.max(0, Math.min(log.length(), (now - logAt) / 18));
            text = "> " + log.substring(0, typed);
        }
        float x = TerminalText.draw(graphics, text, 14, 522, CYAN, 1f);
        // The cursor block blinks every 500 ms just after the text.
        if (now / 500 % 2 == 0) graphics.fill((int) x + 4, 521, (int) x + 9, 529, CYAN);

        boolean on = running();
        float water = on ? (live.generation() - live.stranded()) / StationRunner.heatPerWater(overdrive) : 0;
        float temperature = menu.temperature();

        // The plan's score over best, water drawn, steam, and core temperature.
        String[] segments = {
                tr("bar.plan", pad(plan.score(), 2), core().best),
                tr("bar.water", number(water)),
                tr("bar.steam", number(water)),
                tr("bar.core", pad(Math.round(temperature), 4))
        };
        int[] colours = {
                won ? GOLD : TEXT,
                LABEL,
                LABEL,
                level(temperature / 900f)
        };
        // Laid out right to left from 946, with a dim bar between segments.
        float right = 946;
        for (int i = segments.length - 1; i >= 0; i--) {
            TerminalText.right(graphics, segments[i], right, 522, colours[i], 1f);
            right -= TerminalText.width(segments[i]) + 14;
            if (i > 0) {
                TerminalText.right(graphics, "|", right + 1, 522, DIM, 1f);
                right -= 14;
            }
        }
    }

    // ------------------------------------------------------------------

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // The same window-to-design conversion as in render().
        float ux = (float) ((mouseX - originX) / unit), uy = (float) ((mouseY - originY) / unit);

        if (warning) {
            // The modal owns the screen. A miss swallows the click instead
            // of letting it through to the grid.
            for (int[] hit : hits) if (button == 0 && inside(ux, uy, hit)) {
                // Any hit closes the modal: go sends the switch, cancel logs the cancellation.
                warning = false;
                if (hit[4] == HIT_WARN_GO) send(ACTION_SWITCH);
                else {
                    sounds.tick();
                    say(tr("log.switch_cancelled"));
                }
                break;
            }
            // Every click is consumed while the modal is open, so a miss cannot reach the grid.
            return true;
        }

        // Grid clicks come before the hit list: a left click places the tool, a right click clears
        // the cell.
        int cell = CoreArt.cellAt((ux - ART_X) / 2f, (uy - ART_Y) / 2f);
        if (cell >= 0 && (button == 0 || button == 1)) {
            StationReactor.Channel part = button == 1 ? StationReactor.Channel.EMPTY : tool;
            // A click that would change nothing sends nothing and plays no sound.
            if (menu.plan(channel(cell)) != part) {
                clicked = cell;
                clickedPart = part;
                sounds.place(part);
                // Channel 24 with a part of ordinal 2 sends 100 + 192 + 2 = 294; part ordinals
                // must stay below 8.
                send(ACTION_CELL + channel(cell) * 8 + part.ordinal());
            }
            return true;
        }
        // Any button other than the left, when it misses the grid, goes to the default handling.
        if (button != 0) return super.mouseClicked(mouseX, mouseY, button);

        // Only the first rectangle under the click acts.
        for (int[] hit : hits) {
            if (!inside(ux, uy, hit)) continue;
            int id = hit[4];
            if (id >= HIT_TOOL) {
                // Palette slot from the hit id, against the palette in use now.
                tool = tools()[id - HIT_TOOL];
                sounds.tick();
            } else if (id == HIT_TAB) {
                // Switching with parts loaded asks for confirmation first.
                if (partsIn() > 0) {
                    // Loaded parts open the modal instead of switching at once.
                    warning = true;
                    sounds.buzz();
                } else {
                    // With nothing loaded, the switch is sent directly.
                    send(ACTION_SWITCH);
                    sounds.tick();
                }
            } else if (id == HIT_SAFETY && menu.safeties() && !Screen.hasShiftDown()) {
                // Turning the safeties off needs SHIFT held.
                say(tr("log.safeties"));
                // Safeties can be turned back on without SHIFT; only turning them off is refused
                // here.
                sounds.buzz();
            } else {
                // Maps the remaining hit ids to menu buttons; HIT_EJECT falls to the default.
                send(switch (id) {
                    case HIT_POWER -> ACTION_POWER;
                    case HIT_REDSTONE -> ACTION_REDSTONE;
                    case HIT_SAFETY -> ACTION_SAFETIES;   // SHIFT held: committed
                    case HIT_SOUND -> ACTION_SOUND;
                    case HIT_INJECT -> ACTION_INJECT;
                    default -> ACTION_EJECT;
                });
                // Inject and eject get no click sound; watchCommands() plays one when their result
                // arrives.
                if (id != HIT_INJECT && id != HIT_EJECT) {
                    // Inject and eject sound when their result arrives.
                    sounds.tick();
                }
            }
            return true;
        }
        // A click on empty space falls through to the default handling.
        return super.mouseClicked(mouseX, mouseY, button);
    }

    // Button ids the menu understands. A cell edit is
    // ACTION_CELL + channel * 8 + part ordinal.
    private static final int ACTION_POWER = 0;
    private static final int ACTION_REDSTONE = 1;
    private static final int ACTION_SAFETIES = 2;
    private static final int ACTION_INJECT = 3;
    private static final int ACTION_EJECT = 4;
    private static final int ACTION_SWITCH = 5;
    /**
     * The sound toggle reuses SoundSwitch's button id.
     */
    private static final int ACTION_SOUND = SoundSwitch.BUTTON;
    /**
     * Cell edits use ids 100 up to 100 + 24 x 8 + 7 = 299, above every other action id.
     */
    private static final int ACTION_CELL = 100;

    /** Sends a button id to the server-side menu. */
    private void send(int id) {
        // Does nothing unless the client and its game mode are both present.
        if (minecraft != null && minecraft.gameMode != null)
            minecraft.gameMode.handleInventoryButtonClick(menu.containerId, id);
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // Escape cancels and Enter or keypad Enter confirms; every key is consumed while the modal
        // is open.
        if (warning) {
            // Escape is consumed here, so it cancels the modal without closing the screen.
            if (keyCode == GLFW.GLFW_KEY_ESCAPE) {
                warning = false;
                sounds.tick();
                say(tr("log.switch_cancelled"));
            } else if (keyCode == GLFW.GLFW_KEY_ENTER || keyCode == GLFW.GLFW_KEY_KP_ENTER) {
                warning = false;
                send(ACTION_SWITCH);
            }
            return true;
        }
        // The number row picks a tool.
        StationReactor.Channel[] tools = tools();
        // 1 to 4 or 1 to 5 pick a palette slot in screen order.
        if (keyCode >= GLFW.GLFW_KEY_1 && keyCode < GLFW.GLFW_KEY_1 + tools.length) {
            // GLFW's number keys are consecutive, so key 1 picks slot 0; with four tools, key 5
            // falls through.
            tool = tools[keyCode - GLFW.GLFW_KEY_1];
            sounds.tick();
            return true;
        }
        // Other keys get the container screen's default handling.
        return super.keyPressed(keyCode, scanCode, modifiers);
    }

    /**
     * Left empty: render() draws everything itself and does not call the inherited render.
     */
    protected void renderBg(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {}

    /**
     * Empty, so the default title and inventory labels are not drawn.
     */
    @Override
    protected void renderLabels(GuiGraphics graphics, int mouseX, int mouseY) {}
}
