/*
 * The Mega Drill build terminal's screen draws the texture, a shrunken drill-frame icon and a
 * completeness bar in the background pass. The label pass picks one status line and prints the
 * placed-part count, and the hover check adds a stock tooltip over that count row. All figures
 * come from the menu's formed, blocked, stock and missing values.
 */
package com.pelvilor.ryzergen.machine.drill;

import com.pelvilor.ryzergen.client.GuiGauges;
import com.pelvilor.ryzergen.client.text.RichText;
import com.pelvilor.ryzergen.registry.ModBlocks;

import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;

/** The build terminal: build status, and how complete the rig is. */
public class MegaDrillBuildScreen extends AbstractContainerScreen<MegaDrillBuildMenu> {

  private static final ResourceLocation TEXTURE =
      ResourceLocation.fromNamespaceAndPath("ryzergen", "textures/gui/station_core.png");

  private static final int LABEL = 0xFF2B3036;
  private static final int VALUE = 0xFF35C8F5;
  private static final int DIM = 0xFF9AA3AE;
  private static final int GOOD = 0xFF44D65E;
  private static final int WARN = 0xFFF0A030;
  private static final int BAD = 0xFFE0503C;

  /** Layout positions in texture pixels. */
  private static final int SCREEN_X = 66;
  private static final int ROW_Y = 31;
  private static final int ROW_STEP = 11;
  private static final int BAR_Y = 64;
  /**
   * One less than the hull's cell count; the bar, the count and the full-colour test all measure
   * against this.
   */
  private static final int TOTAL = MegaDrillLayout.CELLS - 1;

  public MegaDrillBuildScreen(MegaDrillBuildMenu menu, Inventory inventory, Component title) {
    super(menu, inventory, title);
    this.titleLabelY = 4;
    this.inventoryLabelY = 73;
  }

  @Override
  protected void renderBg(GuiGraphics g, float partial, int mouseX, int mouseY) {
    g.blit(TEXTURE, leftPos, topPos, 0, 0, imageWidth, imageHeight);

    // Scaled-down drill frame icon next to the part count.
    g.pose().pushPose();
    g.pose().translate(leftPos + SCREEN_X + 4, topPos + ROW_Y - 1, 0);
    g.pose().scale(0.625F, 0.625F, 1F);
    g.renderItem(new ItemStack(ModBlocks.DRILL_FRAME.get()), 0, 0);
    g.pose().popPose();

    // Completeness bar.
    int barX = leftPos + SCREEN_X + 4;
    int barW = 94;
    g.fill(barX, topPos + BAR_Y, barX + barW, topPos + BAR_Y + 4, 0xFF2B3036);
    // The fill ratio is placed parts over TOTAL: missing 0 gives a full bar, missing equal to
    // TOTAL an empty one.
    GuiGauges.glowHorizontal(g, barX, topPos + BAR_Y, barW, 4,
        (float) (TOTAL - menu.missing()) / TOTAL, VALUE);
  }

  @Override
  protected void renderLabels(GuiGraphics g, int mouseX, int mouseY) {
    g.drawString(font, title, titleLabelX, titleLabelY, LABEL, false);
    g.drawString(font, playerInventoryTitle, inventoryLabelX, inventoryLabelY, LABEL, false);

    Component status;
    int colour;
    // Checks run in priority order, so a formed rig shows formed even if other counts are
    // non-zero, and blocked cells outrank a lack of parts.
    if (menu.formed()) {
      status = RichText.tr("gui.ryzergen.station_core.formed");
      colour = GOOD;
    } else if (menu.blocked() > 0) {
      status = RichText.tr("gui.ryzergen.station_core.blocked", menu.blocked());
      colour = BAD;
    } else if (menu.stock() < menu.missing()) {
      status = RichText.tr("gui.ryzergen.station_core.needs_parts");
      colour = WARN;
    } else {
      status = RichText.tr("gui.ryzergen.station_core.building");
      colour = GOOD;
    }
    g.drawString(font, status, 70, 20, colour, false);

    int placed = TOTAL - menu.missing();
    // Turns GOOD once every counted part is in place, otherwise stays in the value colour.
    g.drawString(font, RichText.tr("gui.ryzergen.station_core.count", placed, TOTAL),
        82, ROW_Y, placed >= TOTAL ? GOOD : VALUE, false);
  }

  @Override
  public void render(GuiGraphics g, int mouseX, int mouseY, float partial) {
    super.render(g, mouseX, mouseY, partial);
    renderTooltip(g, mouseX, mouseY);

    // Mouse coordinates are made relative to the panel so the hit box can use texture pixels.
    int mx = mouseX - leftPos;
    int my = mouseY - topPos;
    // The hover box spans x 68 to 165 and y 30 to 40 inside the panel, which covers the icon and
    // count row.
    if (mx >= SCREEN_X + 2 && mx < SCREEN_X + 100 && my >= ROW_Y - 1 && my < ROW_Y + ROW_STEP - 1) {
      g.renderComponentTooltip(font,
          List.of(ModBlocks.DRILL_FRAME.get().getName(),
              RichText.tr("gui.ryzergen.station_core.stock", menu.stock(), menu.missing())
                  .withStyle(style -> style.withColor(DIM))),
          mouseX, mouseY);
    }
  }
}
