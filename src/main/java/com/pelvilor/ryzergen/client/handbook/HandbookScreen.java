/*
 * Draws a two-page book with a strip of chapter tabs beside it, where the chapter field alone
 * decides what every page, tab highlight, button and page number shows. The origin x0/y0 is set in
 * init and read by both the drawing and the hit tests, so what is drawn and what is clickable
 * always move together. Page text comes from language keys numbered .1, .2 and so on, with lines
 * like "1. text" drawn as boxed steps. Clicks try the tabs, then the arrows, then the current
 * chapter's buttons, while the scroll wheel and keys go through turn, which stops at either end.
 */
package com.pelvilor.ryzergen.client.handbook;

import com.pelvilor.ryzergen.client.progression.ProgressionKeys;
import com.pelvilor.ryzergen.client.progression.ProgressionScreen;
import com.pelvilor.ryzergen.client.text.RichText;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.locale.Language;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.FormattedCharSequence;
import org.lwjgl.glfw.GLFW;

/**
 * The Operator's Handbook, drawn as an open two-page spread with a tab strip on the edge.
 *
 * Each topic is its own chapter with a short bold heading, turned with the tabs, the arrows,
 * the scroll wheel or the arrow keys.
 *
 * Everything on a page is wrapped to the page it sits on. All of it is vanilla draw calls,
 * with no texture.
 */
public class HandbookScreen extends Screen {
    /**
     * Each page is HALF = 150 wide. Text starts 10 in and runs TEXT_W = 128, ending at 138, clear
     * of the spine that begins at 147.
     */
    private static final int W = 300;
    private static final int H = 196;
    private static final int HALF = W / 2;
    private static final int TEXT_W = 128;

    /** The tab strip sits just off the right edge, like a real binder's. */
    private static final int TAB_W = 60;
    /**
     * Tabs sit TAB_H + 4 = 22 apart from y0 + 6, so the sixth tab ends at y0 + 134. A ninth
     * chapter would end at y0 + 200, past H.
     */
    private static final int TAB_H = 18;
    private static final int BUTTON_H = 18;

    /**
     * Colours are ARGB with a full alpha byte, as the draw calls expect.
     */
    private static final int PAGE = 0xFFE1E6EB;
    private static final int PAGE_EDGE = 0xFFB3BBC4;
    private static final int BINDER = 0xFF2A2E35;

    private static final int OUTLINE = 0xFF15171B;
    private static final int SPINE = 0xFF373C44;
    private static final int CYAN = 0xFF35C8F5;
    private static final int DEEP_CYAN = 0xFF0A86B0;
    private static final int INK = 0xFF1E2226;
    private static final int BODY = 0xFF3A4047;
    private static final int DIM = 0xFF9AA3AE;

    /** The book's chapters, each with its tab colour. */
    private enum Chapter {
        /**
         * Declaration order is the page order: the ordinal sets the page number, the tab position
         * and what turn steps to.
         */
        START(0xFF0A86B0),
        BASICS(0xFF1E9632),
        POWER(0xFFC0281C),
        HEAT(0xFFC05A10),
        RADIATION(0xFF6A9200),
        HELP(0xFF50565E);

        final int colour;

        Chapter(int colour) {
            this.colour = colour;
        }

        /**
         * RADIATION gives "handbook.ryzergen.radiation". Locale.ROOT keeps the lowercasing the
         * same whatever the system locale.
         */
        String key() {
            return "handbook.ryzergen." + name().toLowerCase(Locale.ROOT);
        }
    }

    /**
     * right puts the button on the right-hand page. A button is drawn and clickable only while its
     * chapter is open.
     */
    private record PageButton(Chapter chapter, boolean right, String key, Runnable action) {}

    private final List<PageButton> buttons = new ArrayList<>();

    private Chapter chapter = Chapter.START;

    private int x0;
    private int y0;

    public HandbookScreen() {
        super(Component.translatable("handbook.ryzergen.title"));

        // HELP's two buttons share buttonY, so one goes on each page to keep them apart.
        buttons.add(new PageButton(Chapter.START, false, "handbook.ryzergen.button.map",
                this::openMap));
        buttons.add(new PageButton(Chapter.HELP, false, "handbook.ryzergen.button.discord",
                () -> Links.open(this, Links.DISCORD)));
        buttons.add(new PageButton(Chapter.HELP, true, "handbook.ryzergen.button.bug",
                () -> Links.open(this, Links.BUGS)));
    }

    public static void open() {
        Minecraft.getInstance().setScreen(new HandbookScreen());
    }

    @Override
    protected void init() {
        // Centres the book and the tab strip together, 360 wide. init runs again on every resize,
        // so the origin follows the window. y0 never drops below 4, which keeps the top visible on
        // short windows.
        x0 = (width - W - TAB_W) / 2;
        y0 = Math.max(4, (height - H) / 2);
    }

    private static String keyName() {
        // Read from the binding on every call, so a rebound key shows at once.
        return ProgressionKeys.OPEN_MAP.getTranslatedKeyMessage().getString();
    }

    /**
     * Replaces this screen rather than stacking on it.
     */
    private void openMap() {
        if (minecraft != null) {
            minecraft.setScreen(new ProgressionScreen());
        }
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // The super call draws the backdrop first, so the book goes over it.
        super.render(graphics, mouseX, mouseY, partialTick);

        renderBook(graphics);
        renderTabs(graphics, mouseX, mouseY);

        int mid = x0 + HALF;
        renderPage(graphics, x0 + 10, false);
        renderPage(graphics, mid + 10, true);

        for (PageButton button : buttons) {
            if (button.chapter() == chapter) {
                renderButton(graphics, button, mouseX, mouseY);
            }
        }

        // Page number, and whether there is something to turn to.
        int page = chapter.ordinal() + 1;
        // HEAT has ordinal 3, so it shows "4 / 6", right-aligned 10 in from the book's right edge.
        String number = page + " / " + Chapter.values().length;
        graphics.drawString(font, number, mid + HALF - 10 - font.width(number), y0 + 10, DIM, false);

        // At either end the arrow turns grey. Its click still lands, but turn then does nothing.
        boolean first = chapter.ordinal() == 0;
        boolean last = chapter.ordinal() == Chapter.values().length - 1;
        graphics.drawString(font, "<", mid + 12, y0 + H - 14,
                first ? 0xFFC9D0D7 : (overPrev(mouseX, mouseY) ? DEEP_CYAN : INK), false);
        graphics.drawString(font, ">", mid + HALF - 16, y0 + H - 14,
                last ? 0xFFC9D0D7 : (overNext(mouseX, mouseY) ? DEEP_CYAN : INK), false);
    }

    @Override
    public void renderBackground(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // Only the dimmed backdrop, without the blur.
        renderTransparentBackground(graphics);
    }

    /**
     * The outline reaches 4 past the book and the binder 3, leaving a one-pixel dark rim.
     */
    private void renderBook(GuiGraphics graphics) {
        // Binder, page, the spine between them, and a lip of shadow at the foot.
        graphics.fill(x0 - 4, y0 - 4, x0 + W + 4, y0 + H + 4, OUTLINE);
        graphics.fill(x0 - 3, y0 - 3, x0 + W + 3, y0 + H + 3, BINDER);
        graphics.fill(x0, y0, x0 + W, y0 + H, PAGE);
        graphics.fill(x0, y0 + H - 1, x0 + W, y0 + H, PAGE_EDGE);

        int mid = x0 + HALF;
        graphics.fill(mid - 3, y0, mid + 3, y0 + H, SPINE);
        graphics.fill(mid - 1, y0, mid + 1, y0 + H, CYAN);

        // The rings binding the two pages together.
        for (int ring = y0 + 8; ring < y0 + H - 4; ring += 24) {
            graphics.fill(mid - 4, ring, mid + 4, ring + 3, 0xFF646C77);
            graphics.renderOutline(mid - 4, ring, 8, 3, OUTLINE);
        }
    }

    /** One tab per chapter down the right edge, the current one standing proud. */
    private void renderTabs(GuiGraphics graphics, int mouseX, int mouseY) {
        // Idle tabs are 4 shorter than the open or hovered one. The hit box in overTab still uses
        // the full TAB_W.
        for (Chapter c : Chapter.values()) {
            int ty = tabY(c);
            boolean on = c == chapter;
            boolean hover = overTab(c, mouseX, mouseY);
            int tw = TAB_W - (on || hover ? 0 : 4);
            // x0 + W + 3 is exactly where the binder ends, so the tab butts against it.
            int tx = x0 + W + 3;

            graphics.fill(tx, ty, tx + tw, ty + TAB_H, on ? PAGE : 0xFFC9D0D7);
            graphics.fill(tx + tw - 3, ty, tx + tw, ty + TAB_H, c.colour);
            graphics.renderOutline(tx - 1, ty, tw + 1, TAB_H, OUTLINE);

            // The label is cut to tw - 9 pixels: 4 of padding on the left and the 3-wide colour
            // stripe on the right.
            String label = font.plainSubstrByWidth(Component.translatable(c.key() + ".tab").getString(),
                    tw - 9);
            graphics.drawString(font, label, tx + 4, ty + 5, on ? INK : 0xFF50565E, false);
        }
    }

    private int tabY(Chapter c) {
        return y0 + 6 + c.ordinal() * (TAB_H + 4);
    }

    /**
     * right picks the key suffix, for example "handbook.ryzergen.heat.right". The left page also
     * carries the header and rule, which push the title down 18.
     */
    private void renderPage(GuiGraphics graphics, int x, boolean right) {
        // The spread is two columns; everything is wrapped to one of them.
        String base = chapter.key() + (right ? ".right" : ".left");
        int y = y0 + 10;

        if (!right) {
            graphics.drawString(font, Component.translatable("handbook.ryzergen.header"), x, y,
                    DEEP_CYAN, false);
            graphics.fill(x, y + 10, x + TEXT_W, y + 11, CYAN);
            y += 18;
        }

        graphics.drawString(font, Component.translatable(base + ".title").withStyle(s -> s.withBold(true)),
                x, y, INK, false);
        y += 14;

        if (chapter == Chapter.START && !right) {
            y = renderKey(graphics, x, y);
        }

        Language language = Language.getInstance();
        // Reads .1, .2, ... and stops at the first missing number. With .1, .2 and .4, only two
        // lines show.
        for (int n = 1; language.has(base + "." + n); n++) {
            String raw = language.getOrDefault(base + "." + n);
            // "2. Open the valve" matches with "2" for the box and "Open the valve" for the text.
            // The text goes through String.format with the key name, so %s becomes the key and a
            // literal percent sign must be written %%.
            Matcher step = STEP.matcher(raw);

            // Step text is indented 13 and wrapped to 115 so it clears the 9-wide number box, with
            // 3 of gap after versus 4 for plain paragraphs.
            if (step.matches()) {
                graphics.fill(x, y - 1, x + 9, y + 8, 0xFF2B3036);
                graphics.drawString(font, step.group(1), x + 2, y, CYAN, false);
                y = paragraph(graphics, RichText.parse(String.format(step.group(2), keyName()), true),
                        x + 13, y, TEXT_W - 13) + 3;
            } else {
                y = paragraph(graphics, RichText.trLight(base + "." + n, keyName()), x, y, TEXT_W) + 4;
            }
        }
    }

    /** A numbered step line, such as "1. Do this": the number is drawn in its own box. */
    private static final Pattern STEP = Pattern.compile("^(\\d+)\\. (.*)$");

    /** The keybind drawn as a keyboard key rather than as a bit of sentence. */
    private int renderKey(GuiGraphics graphics, int x, int y) {
        // Names no wider than 9 pixels are drawn at double size. A 6-pixel name gives max(22, 12 +
        // 8) = 22. A 40-pixel name gives 48.
        String key = keyName();
        boolean big = font.width(key) <= 9;
        int capW = Math.max(22, (big ? font.width(key) * 2 : font.width(key)) + 8);

        // A dark slab 2 lower shows as a shadow under the key face, and the lighter inset forms
        // the keytop.
        graphics.fill(x, y + 2, x + capW, y + 24, 0xFF1D2126);
        graphics.fill(x, y, x + capW, y + 22, 0xFF4D545D);
        graphics.fill(x + 2, y + 2, x + capW - 2, y + 18, 0xFF5A626C);
        graphics.renderOutline(x, y, capW, 22, OUTLINE);

        // The push and pop keep the scale from reaching later draws. The translate centres the
        // doubled text, since scaled coordinates double.
        graphics.pose().pushPose();
        if (big) {
            graphics.pose().translate(x + (capW - font.width(key) * 2) / 2f + 1, y + 3, 0);
            graphics.pose().scale(2f, 2f, 1f);
            graphics.drawString(font, key, 0, 0, 0xFFFFFFFF, false);
        } else {
            graphics.drawString(font, key, x + 4, y + 7, 0xFFFFFFFF, false);
        }
        graphics.pose().popPose();

        int tx = x + capW + 6;
        graphics.drawString(font, Component.translatable("handbook.ryzergen.start.key")
                .withStyle(s -> s.withBold(true)), tx, y + 3, DEEP_CYAN, false);
        graphics.drawString(font, Component.translatable("handbook.ryzergen.start.key.sub"), tx, y + 13,
                0xFF50565E, false);

        // Leaves room for the 22-high cap, its 2-pixel shadow and a gap before the paragraphs.
        return y + 32;
    }

    /** Draws a wrapped paragraph and returns the y it finished on. */
    private int paragraph(GuiGraphics graphics, Component text, int x, int y, int width) {
        // Each wrapped line takes 10 pixels. The returned y lets renderPage stack the next line
        // below.
        for (FormattedCharSequence line : font.split(text, width)) {
            graphics.drawString(font, line, x, y, BODY, false);
            y += 10;
        }
        return y;
    }

    /**
     * Left buttons sit at x0 + 10 and right ones at x0 + 160, lined up with the page text.
     */
    private int buttonX(PageButton button) {
        return x0 + (button.right() ? HALF : 0) + 10;
    }

    /**
     * This is y0 + H - 38, so a button ends at y0 + H - 20, just above the arrow hit boxes at y0 +
     * H - 18.
     */
    private int buttonY() {
        return y0 + H - 10 - BUTTON_H - 10;
    }

    private void renderButton(GuiGraphics graphics, PageButton button, int mouseX, int mouseY) {
        int x = buttonX(button);
        int y = buttonY();
        int w = TEXT_W;
        boolean hover = over(mouseX, mouseY, x, y, w, BUTTON_H);

        graphics.fill(x, y, x + w, y + BUTTON_H, OUTLINE);
        graphics.fill(x + 1, y + 1, x + w - 1, y + BUTTON_H - 1, hover ? BODY : 0xFF2B3036);
        // A tick of cyan along the top edge marks the live buttons.
        graphics.fill(x + 1, y + 1, x + w - 1, y + 2, CYAN);

        // The key name is a translation argument, so a label can name the map key.
        Component label = Component.translatable(button.key(), keyName());
        graphics.drawString(font, label, x + (w - font.width(label)) / 2, y + 6, hover ? 0xFFFFFFFF : PAGE, false);
    }

    /**
     * The right and bottom edges are excluded, so boxes that touch never both claim a pixel.
     */
    private static boolean over(double mouseX, double mouseY, int x, int y, int w, int h) {
        return mouseX >= x && mouseX < x + w && mouseY >= y && mouseY < y + h;
    }

    private boolean overTab(Chapter c, double mouseX, double mouseY) {
        return over(mouseX, mouseY, x0 + W + 3, tabY(c), TAB_W, TAB_H);
    }

    /**
     * This box covers the "<" drawn at mid + 12, with a little slack around it. overNext does the
     * same for ">".
     */
    private boolean overPrev(double mouseX, double mouseY) {
        return over(mouseX, mouseY, x0 + HALF + 8, y0 + H - 18, 14, 14);
    }

    private boolean overNext(double mouseX, double mouseY) {
        return over(mouseX, mouseY, x0 + W - 20, y0 + H - 18, 14, 14);
    }

    /**
     * Turning to the open chapter plays no page sound.
     */
    private void turnTo(Chapter to) {
        if (to == chapter) {
            return;
        }
        chapter = to;
        if (minecraft != null) {
            minecraft.getSoundManager().play(SimpleSoundInstance.forUI(SoundEvents.BOOK_PAGE_TURN, 1.0f));
        }
    }

    /**
     * Steps outside 0 to 5 are ignored, so turn(-1) on START does nothing.
     */
    private void turn(int by) {
        int to = chapter.ordinal() + by;
        if (to >= 0 && to < Chapter.values().length) {
            turnTo(Chapter.values()[to]);
        }
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Only the left button turns pages or presses buttons. Tabs are tried first, then the
        // arrows, then the open chapter's buttons.
        if (button == 0) {
            for (Chapter c : Chapter.values()) {
                if (overTab(c, mouseX, mouseY)) {
                    turnTo(c);
                    return true;
                }
            }

            if (overPrev(mouseX, mouseY)) {
                turn(-1);
                return true;
            }
            if (overNext(mouseX, mouseY)) {
                turn(1);
                return true;
            }

            for (PageButton b : buttons) {
                if (b.chapter() == chapter && over(mouseX, mouseY, buttonX(b), buttonY(), TEXT_W, BUTTON_H)) {
                    if (minecraft != null) {
                        // The click sound plays before the action, which may replace this screen.
                        minecraft.getSoundManager().play(SimpleSoundInstance.forUI(SoundEvents.UI_BUTTON_CLICK, 1.0f));
                    }
                    b.action().run();
                    return true;
                }
            }
        }
        return super.mouseClicked(mouseX, mouseY, button);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        // Wheel up turns back, and any other scroll turns forward. The wheel is always consumed.
        turn(scrollY > 0 ? -1 : 1);
        return true;
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (keyCode == GLFW.GLFW_KEY_LEFT || keyCode == GLFW.GLFW_KEY_PAGE_UP) {
            turn(-1);
            return true;
        }
        if (keyCode == GLFW.GLFW_KEY_RIGHT || keyCode == GLFW.GLFW_KEY_PAGE_DOWN) {
            turn(1);
            return true;
        }
        // The map key from anywhere: the handbook is a doorway to the map, not a cul-de-sac.
        if (ProgressionKeys.OPEN_MAP.matches(keyCode, scanCode)) {
            openMap();
            return true;
        }
        // Every other key goes to Screen's own handling.
        return super.keyPressed(keyCode, scanCode, modifiers);
    }
}
