/*
 * Draws the container battery build readout on a textured panel. Each of the two part kinds in
 * BUILT gets an item icon, a filled/total count and a hover tooltip with stock and missing
 * numbers. A status line and a progress bar sum those rows. renderBg, renderLabels and render each
 * work out filled as total minus menu.missing(kind), so the icons, counts and bar agree. The
 * status shows formed first, then blocked, then short of stock, and otherwise building.
 */
package com.pelvilor.ryzergen.battery.container;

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
 * Readout for the container battery build: placed count per part kind,
 * stock versus missing parts, formed / blocked / building status, and an
 * overall progress bar.
 */
public class ContainerBuildScreen extends AbstractContainerScreen<ContainerBuildMenu> {

    private static final ResourceLocation TEXTURE =
            ResourceLocation.fromNamespaceAndPath("ryzergen", "textures/gui/station_core.png");

    /**
     * Colours are ARGB with full alpha, as drawString and fill expect.
     */
    private static final int LABEL = 0xFF2B3036, VALUE = 0xFF35C8F5, DIM = 0xFF9AA3AE;
    private static final int GOOD = 0xFF44D65E, WARN = 0xFFF0A030, BAD = 0xFFE0503C;

    /**
     * Offsets are relative to the panel's top-left corner. Row i sits at ROW_Y + i * ROW_STEP.
     */
    private static final int SCREEN_X = 66, ROW_Y = 31, ROW_STEP = 11, BAR_Y = 64;

    /** Slot total per part kind; thermal has a single slot. */
    private static int total(ContainerPart kind) {
        // With frame (70) and thermal (1), a full build needs 71 parts.
        return kind == ContainerPart.THERMAL ? 1 : 70;
    }

    private static final ContainerPart[] BUILT = {ContainerPart.FRAME, ContainerPart.THERMAL};

    public ContainerBuildScreen(ContainerBuildMenu menu, Inventory inv, Component title) {
        super(menu, inv, title);
        this.titleLabelY = 4;
        this.inventoryLabelY = 73;
    }

    @Override
    protected void renderBg(GuiGraphics g, float partial, int mx, int my) {
        g.blit(TEXTURE, leftPos, topPos, 0, 0, imageWidth, imageHeight);

        int built = 0, need = 0;
        for (int i = 0; i < BUILT.length; i++) {
            ContainerPart kind = BUILT[i];
            // For example, a frame with 12 missing gives filled 58.
            int filled = total(kind) - menu.missing(kind);
            built += filled;
            need += total(kind);
            // Icons start one pixel above their count text so they line up with it.
            int iy = topPos + ROW_Y + i * ROW_STEP - 1;
            g.pose().pushPose();
            g.pose().translate(leftPos + SCREEN_X + 4, iy, 0.0F);
            // A scale of 0.625 shrinks the 16 px item to 10 px, which fits inside the 11 px row
            // step.
            g.pose().scale(0.625F, 0.625F, 1.0F);
            g.renderItem(new ItemStack(kind.block()), 0, 0);
            g.pose().popPose();
        }

        int barX = leftPos + SCREEN_X + 4, barW = 94;
        g.fill(barX, topPos + BAR_Y, barX + barW, topPos + BAR_Y + 4, LABEL);
        // The need == 0 check avoids dividing by zero if BUILT were empty. With 58 frame parts
        // plus 1 thermal, the bar fills 59/71, about 0.83.
        GuiGauges.glowHorizontal(g, barX, topPos + BAR_Y, barW, 4,
                need == 0 ? 0 : (float) built / need, VALUE);
    }

    @Override
    protected void renderLabels(GuiGraphics g, int mx, int my) {
        g.drawString(font, title, titleLabelX, titleLabelY, LABEL, false);
        g.drawString(font, playerInventoryTitle, inventoryLabelX, inventoryLabelY, LABEL, false);

        boolean missingStock = false;
        for (ContainerPart kind : BUILT) {
            // This is true if any kind's stock cannot cover its missing count.
            missingStock |= menu.stock(kind) < menu.missing(kind);
        }
        Component status;
        int statusColor;
        // The branch order sets priority: a formed build hides a blocked count, and blocked
        // outranks a parts shortage.
        if (menu.formed()) {
            status = RichText.tr("gui.ryzergen.station_core.formed");
            statusColor = GOOD;
        } else if (menu.blocked() > 0) {
            status = RichText.tr("gui.ryzergen.station_core.blocked", menu.blocked());
            statusColor = BAD;
        } else if (missingStock) {
            status = RichText.tr("gui.ryzergen.station_core.needs_parts");
            statusColor = WARN;
        } else {
            status = RichText.tr("gui.ryzergen.station_core.building");
            statusColor = GOOD;
        }
        g.drawString(font, status, 70, 20, statusColor, false);

        for (int i = 0; i < BUILT.length; i++) {
            ContainerPart kind = BUILT[i];
            int filled = total(kind) - menu.missing(kind);
            // A row turns green only once every slot of that kind is filled.
            int colour = filled >= total(kind) ? GOOD : VALUE;
            g.drawString(font, RichText.tr("gui.ryzergen.station_core.count", filled, total(kind)),
                    82, ROW_Y + i * ROW_STEP, colour, false);
        }
    }

    @Override
    public void render(GuiGraphics g, int mx, int my, float partial) {
        super.render(g, mx, my, partial);
        renderTooltip(g, mx, my);
        // The mouse position is converted to panel-local coordinates so it matches the row
        // geometry used in renderBg.
        int lx = mx - leftPos;
        int ly = my - topPos;

        for (int i = 0; i < BUILT.length; i++) {
            int iy = ROW_Y + i * ROW_STEP - 1;
            // Each hit box is 98 px wide and one row step tall, starting at the icon's raised top
            // edge.
            if (lx >= SCREEN_X + 2 && lx < SCREEN_X + 100 && ly >= iy && ly < iy + ROW_STEP) {
                ContainerPart kind = BUILT[i];
                g.renderComponentTooltip(font, List.of(
                        kind.block().getName(),
                        RichText.tr("gui.ryzergen.station_core.stock",
                                menu.stock(kind), menu.missing(kind))
                                .withStyle(s -> s.withColor(DIM))), mx, my);
            }
        }
    }
}
