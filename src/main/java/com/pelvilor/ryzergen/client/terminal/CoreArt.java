/*
 * Paints the whole core into a 158x158 image on every render call, then uploads it to a dynamic
 * texture registered under one fixed id, which draw blits at any whole scale. Each pixel is worked
 * out on its own: casing outside the grid, gap lines between cells, and inside a cell the part
 * art, with hover preview, unloaded dashes and the light-show wash laid on top. celebrate only
 * stamps a start time and a callback; render advances the show from the clock and reports each
 * ring. The texture is registered in the constructor and released by close.
 */
package com.pelvilor.ryzergen.client.terminal;

import com.mojang.blaze3d.platform.NativeImage;
import com.pelvilor.ryzergen.machine.fission.StationReactor;

import java.util.function.IntConsumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.resources.ResourceLocation;

/**
 * The Station Control Terminal's core, painted pixel by pixel into a texture: a casing round a
 * 5x5 grid of 30-pixel cells in screen order, each showing its planned part, whether that part is
 * loaded, what the plan does to it (dry or runaway rods, moderated graphite, working water) and,
 * while the core runs, each rod's heat. A three-star plan gets a ring-by-ring light show.
 */
public final class CoreArt {
    /** What to paint: plan and items in screen order, the planned analysis of that plan. */
    public record View(StationReactor.Core core, StationReactor.Channel[] plan, int[] items,
                       StationReactor.Analysis planned, boolean running, int hover,
                       StationReactor.Channel tool, boolean won) {
    }

    /**
     * SIZE is 4 + 4 + 5 * 30 = 158 art pixels square; the grid covers pixels 4 to 153 on each
     * axis.
     */
    private static final int EDGE = 4, CELL = 30, SIZE = EDGE * 2 + CELL * 5;
    private static final ResourceLocation ID = ResourceLocation.fromNamespaceAndPath("ryzergen", "dynamic/station_core");
    /**
     * Colours are written as ARGB and only reordered when stored into the image.
     */
    private static final int STEEL = 0xFF39424C, GOLD = 0xFFFFD27A, FLOOR = 0xFF15191E, GAP = 0xFF0B0D11;
    private static final int WATER = 0xFF2A74C0, CYAN = 0xFF35C8F5, GRAPHITE = 0xFF30343A, SILVER = 0xFFC2C9D2;
    private static final int URANIUM = 0xFFF08A24, MOX = 0xFFFF7A3D, RED = 0xFFE0503C, AMBER = 0xFFF0A030;
    /** The light show: one ring of cells out from the middle every STEP_MS. */
    private static final int STEPS = 5, STEP_MS = 240;

    /**
     * One image and one texture per CoreArt, overwritten in full on every render.
     */
    private final NativeImage image = new NativeImage(SIZE, SIZE, false);
    private final DynamicTexture texture = new DynamicTexture(image);
    /**
     * Start time of the light show in milliseconds, or -1 when none runs.
     */
    private long show = -1;
    /**
     * The last ring passed to onStep, -1 before the first, so each ring is reported once.
     */
    private int shown;
    /**
     * Starts as a no-op, so render never needs a null check.
     */
    private IntConsumer onStep = step -> {};

    public CoreArt() {
        // Every CoreArt registers its texture under the same id.
        Minecraft.getInstance().getTextureManager().register(ID, texture);
    }

    /** The cell 0..24 under art pixel (x, y), or -1 off the grid. */
    public static int cellAt(float x, float y) {
        // Example: x 40, y 70 gives row (70 - 4) / 30 = 2 and column (40 - 4) / 30 = 1, so cell
        // 11. x 3 or x 154 is casing and gives -1, while gap lines still belong to a cell.
        if (x < EDGE || y < EDGE || x >= SIZE - EDGE || y >= SIZE - EDGE) return -1;
        return (int) ((y - EDGE) / CELL) * 5 + (int) ((x - EDGE) / CELL);
    }

    /** Starts the light show, calling {@code onStep} with each ring as it lights. */
    public void celebrate(StationReactor.Channel[] channels, IntConsumer onStep) {
        // Restarting mid-show resets the clock and the ring counter, so every ring is reported
        // again.
        show = System.currentTimeMillis();
        shown = -1;
        this.onStep = onStep;
    }

    public void render(View view) {
        long now = System.currentTimeMillis();
        int lit = -1;
        // The show ends once more than seven steps have passed, that is from 8 * 240 = 1920 ms
        // after it began. All rings stay lit from step 4 until then.
        if (show >= 0 && (now - show) / STEP_MS > STEPS + 2) show = -1;
        else if (show >= 0) {
            // Rings reach onStep in order even when a slow frame skips steps: at 500 ms lit is 2,
            // and shown climbs from -1 through 0 and 1 to 2 in one call.
            lit = (int) ((now - show) / STEP_MS);
            while (shown < Math.min(lit, STEPS - 1)) onStep.accept(++shown);
        }
        // Heat is scaled by the hottest planned rod but never by less than 1, so rods that all
        // read below 1 are not stretched to full glow.
        float hottest = 1f;
        for (float h : view.planned().heat()) hottest = Math.max(hottest, h);
        for (int y = 0; y < SIZE; y++) {
            for (int x = 0; x < SIZE; x++) {
                // Example of the swap below: 0xFFE0503C becomes 0xFF3C50E0, with alpha and green
                // in place while red and blue trade.
                int argb = pixel(view, x, y, hottest, lit, now);
                // The image packs ABGR.
                image.setPixelRGBA(x, y, argb & 0xFF00FF00 | (argb >> 16 & 0xFF) | (argb & 0xFF) << 16);
            }
        }
        // Uploads the whole image each call, so the drawn core is only as fresh as the last
        // render.
        texture.upload();
    }

    /**
     * Layers, in order: casing, gap line, part art, preview dimming, then a cyan hover border or
     * amber dashes, then the gold wash.
     */
    private static int pixel(View view, int x, int y, float hottest, int lit, long now) {
        int cell = cellAt(x, y);
        if (cell < 0) {
            // The casing, lit from the top left along its bevel.
            float nx = x < EDGE ? -1 : x >= SIZE - EDGE ? 1 : 0, ny = y < EDGE ? -1 : y >= SIZE - EDGE ? 1 : 0;
            // nx and ny are -1, 0 or 1 by the casing edge the pixel lies on. The last term adds
            // 0.3 at the top left corner and takes 0.3 off at the bottom right. A won plan turns
            // the casing gold.
            return Pixels.mul(view.won() ? GOLD : STEEL, 0.7f + 0.6f * Pixels.facing(nx, ny) - 0.15f * (nx + ny));
        }
        // lx and ly run 0 to 29 within the cell; column 0 and row 0 of each cell form the
        // one-pixel gap, so the art fills 1 to 29.
        int lx = (x - EDGE) % CELL, ly = (y - EDGE) % CELL;
        if (lx == 0 || ly == 0) return GAP;
        // Hovering with a tool that differs from the plan previews the tool in that cell, dimmed
        // halfway to floor. Hovering with the planned part shows no preview.
        boolean preview = cell == view.hover() && view.tool() != view.plan()[cell];
        StationReactor.Channel part = preview ? view.tool() : view.plan()[cell];
        int c = part(view, part, cell, lx, ly, hottest, now);
        if (preview) c = Pixels.lerp(c, FLOOR, 0.5f);
        // The border is the outermost ring of art pixels, just inside the gap.
        boolean border = lx == 1 || ly == 1 || lx == CELL - 1 || ly == CELL - 1;
        // The hover outline wins. Otherwise an unloaded planned part gets an amber border, dashed
        // in runs of two pixels because (lx + ly) / 2 changes parity every two steps.
        if (border && cell == view.hover()) c = CYAN;
        else if (border && !preview && !loaded(part, view.items()[cell]) && (lx + ly) / 2 % 2 == 0) c = AMBER;
        // The light show washes each ring in gold as it reaches it.
        int ring = Math.abs(cell / 5 - 2) + Math.abs(cell % 5 - 2);
        // Example: cell 0 is ring |0 - 2| + |0 - 2| = 4 and lights last, while cell 12 is ring 0
        // and lights first; empty cells never take the wash.
        if (lit >= 0 && ring <= lit && part != StationReactor.Channel.EMPTY) c = Pixels.add(c, GOLD, 0.45f);
        return c;
    }

    /**
     * dx and dy measure from the cell's middle pixel (15, 15) and run from -15 to 14.
     */
    private static int part(View view, StationReactor.Channel part, int cell, int lx, int ly, float hottest, long now) {
        int dx = lx - CELL / 2, dy = ly - CELL / 2;
        return switch (part) {
            case COOLANT -> {
                // Water carrying a working rod's heat runs bright; idle water lies still and dark.
                float ripple = Pixels.dithered(0.5f + 0.5f * (float) Math.sin((lx + ly) * 0.5 - now / 200.0), lx, ly, 3);
                // The ripple is a diagonal wave sliding with the clock, scaling the water by 0.75
                // plus a quarter of the ripple. Water beside a working rod is first mixed 35%
                // toward cyan.
                yield Pixels.mul(carries(view, cell) ? Pixels.lerp(WATER, CYAN, 0.35f) : WATER, 0.75f + 0.25f * ripple);
            }
            case MODERATOR -> {
                // The corners are 5x5 patches where lx and ly are 1 to 5 or 25 to 29; they turn
                // gold when a diagonal neighbour is planned fuel.
                boolean corner = (lx < 6 || lx > CELL - 6) && (ly < 6 || ly > CELL - 6);
                // Otherwise plain graphite, with the top three rows brightened 1.6 times and the
                // left three columns 1.3 times as a bevel.
                yield corner && moderates(view, cell) ? GOLD : Pixels.mul(GRAPHITE, ly < 4 ? 1.6f : lx < 4 ? 1.3f : 1f);
            }
            // A plus of two three-pixel bars through the middle, shaded a little darker toward the
            // bottom right; the rest is floor.
            case CONTROL -> Math.abs(dx) <= 1 || Math.abs(dy) <= 1 ? Pixels.mul(SILVER, 1f - 0.02f * (dx + dy)) : FLOOR;
            case FUEL -> {
                float r = (float) Math.sqrt(dx * dx + dy * dy);
                // Past radius 12 lies the rim, up to 13.5. It is red when the plan leaves the cell
                // uncooled, or, for a wild cell, every other 300 ms; otherwise it is floor.
                if (r > 12) yield r <= 13.5f && (!view.planned().cooled()[cell] || view.planned().wild()[cell] && now / 300 % 2 == 0) ? RED : FLOOR;
                // A lit cylinder seen end on, glowing with its heat while the core runs.
                int rod = Pixels.mul(view.core() == StationReactor.Core.MOX ? MOX : URANIUM,
                        0.55f + 0.55f * Pixels.facing(dx / 12f, dy / 12f));
                // A stopped core shows no heat; a running one blends toward the heat colour,
                // dithered, by up to 60% at the hottest rod.
                float heat = view.running() ? view.planned().heat()[cell] / hottest : 0f;
                yield heat > 0 ? Pixels.lerp(rod, Pixels.heat(heat), Pixels.dithered(0.6f * heat, lx, ly, 4)) : rod;
            }
            // Empty cells and any other part: floor with a faint fixed speckle taken from the
            // pixel position.
            default -> Pixels.mul(FLOOR, 1f + 0.1f * Pixels.stepped((lx * 7 + ly * 13) % 10 / 10f, 2));
        };
    }

    /** Whether the planned part has its item: a rod, graphite or a control rod; water needs none. */
    private static boolean loaded(StationReactor.Channel part, int item) {
        // Example: a fuel cell holding item 3 is loaded and one holding 1 is not; every other part
        // counts as loaded whatever the slot holds.
        return switch (part) {
            case FUEL -> item >= 2 && item <= 4;
            case MODERATOR -> item == 1;
            case CONTROL -> item == 7;
            default -> true;
        };
    }

    /**
     * A coolant cell carries heat when any neighbour is planned fuel that the plan keeps cooled
     * and not wild; this picks the brighter water in part.
     */
    private static boolean carries(View view, int cell) {
        for (int n : StationReactor.neighbours(cell)) {
            if (view.plan()[n] == StationReactor.Channel.FUEL && view.planned().cooled()[n] && !view.planned().wild()[n]) return true;
        }
        return false;
    }

    private static boolean moderates(View view, int cell) {
        // Only the four diagonal cells are checked, and the bounds test keeps an edge cell from
        // reading into the next row. Example: cell 6 (row 1, column 1) checks 0, 2, 10 and 12,
        // while cell 0 checks only 6.
        int r = cell / 5, c = cell % 5;
        for (int dr = -1; dr <= 1; dr += 2) {
            for (int dc = -1; dc <= 1; dc += 2) {
                if (r + dr >= 0 && r + dr < 5 && c + dc >= 0 && c + dc < 5
                        && view.plan()[(r + dr) * 5 + c + dc] == StationReactor.Channel.FUEL) return true;
            }
        }
        return false;
    }

    /** Draws the painted core at (x, y), each art pixel {@code scale} units wide. */
    public void draw(GuiGraphics graphics, int x, int y, int scale) {
        // The source region is the whole 158x158 texture, stretched to 158 * scale on screen.
        graphics.blit(ID, x, y, SIZE * scale, SIZE * scale, 0, 0, SIZE, SIZE, SIZE, SIZE);
    }

    public void close() {
        // Releases the id registered in the constructor.
        Minecraft.getInstance().getTextureManager().release(ID);
    }
}
