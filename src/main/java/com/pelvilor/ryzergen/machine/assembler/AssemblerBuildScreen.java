/*
 * Draws the assembler's build-progress screen from an AssemblerBuildMenu, with one row for frame
 * parts and one for the arm. renderBg draws the background, a small icon per row and one bar for
 * placed cells over required cells summed across both rows. renderLabels prints a single status
 * line, chosen by priority, and a placed/total count for each row. render then adds a tooltip when
 * the mouse is over a row. Every figure comes from the menu's formed, blocked, missing and stock
 * queries, and the required counts are fixed by the layout's cell count.
 */
package com.pelvilor.ryzergen.machine.assembler;

import com.pelvilor.ryzergen.client.GuiGauges;
import com.pelvilor.ryzergen.client.text.RichText;

import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;

/**
 * Build menu: one row per part type (frame and arm) with its placed count, and one combined bar
 * for the whole structure.
 */
public class AssemblerBuildScreen extends AbstractContainerScreen<AssemblerBuildMenu> {

    private static final ResourceLocation TEXTURE =
            ResourceLocation.fromNamespaceAndPath("ryzergen", "textures/gui/station_core.png");

    private static final int LABEL = 0xFF2B3036;
    private static final int VALUE = 0xFF35C8F5;
    private static final int DIM = 0xFF9AA3AE;
    private static final int GOOD = 0xFF44D65E;
    private static final int WARN = 0xFFF0A030;
    private static final int BAD = 0xFFE0503C;

    private static final int SCREEN_X = 66;
    private static final int ROW_Y = 31;
    private static final int ROW_STEP = 11;
    private static final int BAR_Y = 64;

    /**
     * Array order is row order: index 0 (frame) is drawn at ROW_Y and index 1 (arm) at ROW_Y +
     * ROW_STEP. renderBg, renderLabels and render all use the same index, so the icon, count and
     * hover box of a row stay aligned.
     */
    private static final AssemblerPart[] BUILT = {AssemblerPart.FRAME, AssemblerPart.ARM};

    public AssemblerBuildScreen(AssemblerBuildMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
        titleLabelY = 4;
        inventoryLabelY = 73;
    }

    /**
     * The arm fills one cell. Frame parts fill every other cell except the controller and the arm,
     * so they need CELLS - 2 = 27 - 2 = 25.
     */
    private static int total(AssemblerPart part) {
        return part == AssemblerPart.ARM ? 1 : AssemblerLayout.CELLS - 2;
    }

    @Override
    protected void renderBg(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
        graphics.blit(TEXTURE, leftPos, topPos, 0, 0, imageWidth, imageHeight);

        int placed = 0;
        int all = 0;
        for (int i = 0; i < BUILT.length; i++) {
            AssemblerPart part = BUILT[i];
            // Placed is derived from what is still missing. For example, a frame with 5 missing
            // gives 25 - 5 = 20, and the combined total for both rows is 25 + 1 = 26.
            placed += total(part) - menu.missing(part);
            all += total(part);
            graphics.pose().pushPose();
            graphics.pose().translate(leftPos + SCREEN_X + 4, topPos + ROW_Y + i * ROW_STEP - 1, 0);
            // Scaling by 0.625 shrinks the 16-pixel item to 10 pixels so it fits the 11-pixel row.
            // The push/pop pair keeps this translate and scale from affecting later draws.
            graphics.pose().scale(0.625f, 0.625f, 1f);
            graphics.renderItem(new ItemStack(part.block()), 0, 0);
            graphics.pose().popPose();
        }

        int barX = leftPos + SCREEN_X + 4;
        int barW = 94;
        graphics.fill(barX, topPos + BAR_Y, barX + barW, topPos + BAR_Y + 4, 0xFF2B3036);
        // The fraction is placed cells over required cells across both rows, for example (20 + 1)
        // / 26 ≈ 0.81 of the 94-pixel width. The zero check keeps the division from running on an
        // empty total.
        GuiGauges.glowHorizontal(graphics, barX, topPos + BAR_Y, barW, 4,
                all == 0 ? 0 : (float) placed / all, VALUE);
    }

    @Override
    protected void renderLabels(GuiGraphics graphics, int mouseX, int mouseY) {
        graphics.drawString(font, title, titleLabelX, titleLabelY, LABEL, false);
        graphics.drawString(font, playerInventoryTitle, inventoryLabelX, inventoryLabelY, LABEL, false);

        // A shortage means that for some part the buffered stock cannot cover the cells still
        // missing, for example 3 in stock against 5 missing.
        boolean shortOfParts = false;
        for (AssemblerPart part : BUILT) {
            shortOfParts |= menu.stock(part) < menu.missing(part);
        }

        Component status;
        int colour;
        // The checks run in priority order: formed beats blocked, and blocked beats a shortage. A
        // structure that is both blocked and short of parts therefore shows only the red blocked
        // message.
        if (menu.formed()) {
            status = RichText.tr("gui.ryzergen.station_core.formed");
            colour = GOOD;
        } else if (menu.blocked() > 0) {
            status = RichText.tr("gui.ryzergen.station_core.blocked", menu.blocked());
            colour = BAD;
        } else if (shortOfParts) {
            status = RichText.tr("gui.ryzergen.station_core.needs_parts");
            colour = WARN;
        } else {
            // Nothing is wrong: the block is simply assembling.
            status = RichText.tr("gui.ryzergen.station_core.building");
            colour = GOOD;
        }
        // These coordinates are relative to the screen's top-left corner, like the title and
        // inventory labels above.
        graphics.drawString(font, status, 70, 20, colour, false);

        for (int i = 0; i < BUILT.length; i++) {
            AssemblerPart part = BUILT[i];
            int placed = total(part) - menu.missing(part);
            // A row's count turns green once placed reaches the total, and stays blue while cells
            // are still missing.
            graphics.drawString(font, RichText.tr("gui.ryzergen.station_core.count", placed, total(part)),
                    82, ROW_Y + i * ROW_STEP,
                    placed >= total(part) ? GOOD : VALUE, false);
        }
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.render(graphics, mouseX, mouseY, partialTick);
        // The tooltip is drawn after super.render so it sits above the slots and labels.
        renderTooltip(graphics, mouseX, mouseY);

        // Hovering a row shows the part's name and its stock against what is still missing.
        int mx = mouseX - leftPos;
        int my = mouseY - topPos;
        for (int i = 0; i < BUILT.length; i++) {
            int y = ROW_Y + i * ROW_STEP - 1;
            // A row's hover box runs from SCREEN_X + 2 up to, but not including, SCREEN_X + 100
            // horizontally, and covers ROW_STEP pixels starting one pixel above the text. For
            // example, the arm row (i = 1) covers y 41 to 51.
            if (mx < SCREEN_X + 2 || mx >= SCREEN_X + 100 || my < y || my >= y + ROW_STEP) continue;
            AssemblerPart part = BUILT[i];
            graphics.renderComponentTooltip(font, List.of(
                            part.block().getName(),
                            RichText.tr("gui.ryzergen.station_core.stock", menu.stock(part), menu.missing(part))
                                    .withStyle(s -> s.withColor(DIM))),
                    mouseX, mouseY);
        }
    }
}
