package com.pelvilor.ryzergen.client;

import com.pelvilor.ryzergen.client.text.RichText;
import com.pelvilor.ryzergen.machine.SoundSwitch;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.renderer.Rect2i;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.inventory.AbstractContainerMenu;

/**
 * The screen-edge tab that carries a block's sound mute toggle.
 *
 * <p>The toggle is sent as an ordinary menu button click, so no packet is hand-built here.
 */
public final class SoundTab {

    private static final ResourceLocation TEXTURE =
            ResourceLocation.fromNamespaceAndPath("ryzergen", "textures/gui/sound_tab.png");

    /**
     * The texture sheet is 64x64; blit needs that size to map the pixel offsets.
     */
    private static final int SHEET = 64;

    /** Drawn size of the tab. */
    public static final int W = 22, H = 26;
    /** How far the tab overlaps the screen's right edge. */
    private static final int OVERLAP = 3;

    /** Row of the key frames on the sheet. */
    private static final int KEY_V = 32;
    public static final int TOP = 16;
    /** Colour of the hint line in the tooltip. */
    private static final int DIM = 0xFF9EA7B1;

    /** What a host offers: where its tab sits. */
    public interface Host {
        int soundTabY();
    }

    private SoundTab() {}

    /** On-screen rectangle of the tab. */
    public static Rect2i area(AbstractContainerScreen<?> screen, int y) {
        // The tab starts OVERLAP pixels inside the right edge, so with W = 22 it sticks out 19
        // pixels.
        return new Rect2i(screen.getGuiLeft() + screen.getXSize() - OVERLAP, screen.getGuiTop() + y, W, H);
    }

    /** Draw the tab and its key; the key frame depends on {@code muted} and on hover. */
    public static void render(GuiGraphics g, int left, int top, int width, int y, boolean muted,
                              double mouseX, double mouseY) {
        int x = left + width - OVERLAP;
        g.blit(TEXTURE, x, top + y, 0, 0, W, H, SHEET, SHEET);
        // The frame index is 0 for sound on, 1 for sound on and hovered, 2 for muted and 3 for
        // muted and hovered. Each frame is 16 pixels wide, so four frames fill the 64-pixel row.
        int col = (muted ? 2 : 0) + (overKey(left, top, width, y, mouseX, mouseY) ? 1 : 0);
        g.blit(TEXTURE, x + 3, top + y + 5, col * 16, KEY_V,
                16, 16, SHEET, SHEET);
    }

    /** Is the cursor on the key face? */
    public static boolean overKey(int left, int top, int width, int y, double mouseX, double mouseY) {
        // This must match the key offset in render (+3 across, +5 down), or hover and clicks drift
        // off the drawn key.
        int x = left + width - OVERLAP + 3;
        int keyY = top + y + 5;
        // The bounds are half-open, so pixel x + 16 already lies outside the key.
        return mouseX >= x && mouseX < x + 16 && mouseY >= keyY && mouseY < keyY + 16;
    }

    /** Show the tab's tooltip while the cursor rests on the key face. */
    public static boolean tooltip(GuiGraphics g, Font font, int left, int top, int width, int y,
                                  boolean muted, int mouseX, int mouseY) {
        // Returns false so the caller can show other tooltips when the cursor is not on the key.
        if (!overKey(left, top, width, y, mouseX, mouseY)) return false;
        g.renderComponentTooltip(font,
                List.of(
                        RichText.tr(muted ? "gui.ryzergen.sound.off" : "gui.ryzergen.sound.on"),
                        RichText.tr("gui.ryzergen.sound.hint").withStyle(s -> s.withColor(DIM))),
                mouseX, mouseY);
        return true;
    }

    /** Click on the key face — toggle the mute and play the button click. False away from it. */
    public static boolean click(AbstractContainerMenu menu, int left, int top, int width, int y,
                                double mouseX, double mouseY) {
        Minecraft mc = Minecraft.getInstance();
        // With no gameMode the click is not consumed and no sound plays.
        if (!overKey(left, top, width, y, mouseX, mouseY) || mc.gameMode == null) return false;
        mc.gameMode.handleInventoryButtonClick(menu.containerId, SoundSwitch.BUTTON);
        mc.getSoundManager().play(SimpleSoundInstance.forUI(SoundEvents.UI_BUTTON_CLICK, 1.0F));
        return true;
    }
}
