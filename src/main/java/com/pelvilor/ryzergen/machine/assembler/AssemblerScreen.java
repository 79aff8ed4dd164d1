/*
 * Draws the assembler container screen and turns its clicks into menu button ids. renderBg paints
 * the panel, energy gauge, keys, the nine bay icons with lamps, and the ghost grid and result of
 * the bay held in the client-only selected field. renderLabels adds the status word and a one-line
 * readout, and render stacks tooltips chosen by which area the pointer is over. Menu-synced values
 * such as active, waiting, missingMask and status drive the lamps and tints. Pattern contents come
 * from the block entity found through machine(), and their drawing is skipped when it is null.
 */
package com.pelvilor.ryzergen.machine.assembler;

import com.pelvilor.ryzergen.client.GuiGauges;
import com.pelvilor.ryzergen.client.SoundTab;
import com.pelvilor.ryzergen.client.text.RichText;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * The assembler interface: nine pattern bays on the left and the selected
 * pattern's three-by-three ghost grid beside them.
 *
 * <p>The button below the result slot clears the selected pattern.
 */
public class AssemblerScreen extends AbstractContainerScreen<AssemblerMenu> implements SoundTab.Host {
    /**
     * One sheet holds the panel at its origin and the key sprites from u 176 onward; renderBg
     * picks each sprite by its u and v offset.
     */
    private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath("ryzergen", "textures/gui/assembler.png");

    /**
     * Colours are ARGB with full alpha; GOOD, WARN and BAD serve both the status word and the bay
     * corner lamps.
     */
    private static final int LABEL = 0xFF2B3036;
    private static final int VALUE = 0xFF35C8F5;
    private static final int DIM = 0xFF9AA3AE;
    private static final int GOOD = 0xFF44D65E;
    private static final int WARN = 0xFFF0A030;
    private static final int BAD = 0xFFE0503C;

    /** The pattern bays: three columns of three at the left of the panel. */
    private static final int BAYS_X = 8;
    /**
     * GRID_Y also sets the top row of the bays, so both three-by-three blocks share rows at an
     * 18-pixel pitch.
     */
    private static final int GRID_X = 67;
    private static final int GRID_Y = 17;
    private static final int RESULT_X = 137;
    private static final int RESULT_Y = 35;
    private static final int CLEAR_X = 137;
    private static final int CLEAR_Y = 54;
    private static final int KEY_Y = 73;
    private static final int POWER_X = 8;
    private static final int REDSTONE_X = 26;

    /**
     * The readout line sits at READOUT_Y, and the progress bar is drawn 10 pixels below it across
     * READOUT_W.
     */
    private static final int READOUT_X = 69;
    private static final int READOUT_W = 96;
    private static final int READOUT_Y = 76;

    private static final int ENERGY_X = 159;
    private static final int ENERGY_Y = 17;
    private static final int ENERGY_W = 8;
    private static final int ENERGY_H = 52;

    /**
     * Bay index from 0 to 8 whose pattern fills the ghost grid and the result slot, and that ghost
     * and clear clicks act on. It lives only on this client, starts at bay 0 and reaches the
     * server only inside button ids.
     */
    private int selected;

    /**
     * The taller image makes room for the inventory below, with its label moved to y 134 to match.
     */
    public AssemblerScreen(AssemblerMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
        this.imageHeight = 226;
        this.titleLabelY = 4;
        this.inventoryLabelY = 134;
    }

    /**
     * Null when there is no client or level, so every caller checks before reading patterns.
     */
    private AssemblerBlockEntity machine() {
        return minecraft != null && minecraft.level != null ? menu.machine(minecraft.level) : null;
    }

    /**
     * Half-open bounds: x 8 with width 16 covers pixels 8 through 23, so adjacent areas never both
     * match.
     */
    private static boolean over(int x, int y, int w, int h, int mx, int my) {
        return mx >= x && mx < x + w && my >= y && my < y + h;
    }

    /**
     * Cell i sits at column i % 3 and row i / 3. For example, i = 5 gives column 2, row 1, a cell
     * at (44, 35). The 2-pixel gaps between 16-pixel cells return -1.
     */
    private static int bayAt(int mx, int my) {
        for (int i = 0; i < 9; i++) {
            if (over(BAYS_X + i % 3 * 18, GRID_Y + i / 3 * 18, 16, 16, mx, my)) return i;
        }
        return -1;
    }

    /**
     * Same layout from GRID_X; cell 4, the middle, lies at (85, 35).
     */
    private static int gridAt(int mx, int my) {
        for (int i = 0; i < 9; i++) {
            if (over(GRID_X + i % 3 * 18, GRID_Y + i / 3 * 18, 16, 16, mx, my)) return i;
        }
        return -1;
    }

    @Override
    protected void renderBg(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
        // x0 and y0 are screen positions for drawing, while mx and my are panel-relative for hit
        // tests against the constants.
        int x0 = leftPos;
        int y0 = topPos;
        int mx = mouseX - x0;
        int my = mouseY - y0;
        graphics.blit(TEXTURE, x0, y0, 0, 0, imageWidth, imageHeight);

        SoundTab.render(graphics, x0, y0, imageWidth, soundTabY(), menu.muted(), mouseX, mouseY);

        // Fill fraction of the capacity the energy tooltip prints. Float division keeps partial fills.
        GuiGauges.glow(graphics, x0 + ENERGY_X, y0 + ENERGY_Y, ENERGY_W, ENERGY_H,
                menu.energy() / (float) AssemblerBlockEntity.ENERGY_CAPACITY, 0xFFFF4D3D);
        // Glass goes on after the glow so it overlays the fill.
        GuiGauges.glass(graphics, x0 + ENERGY_X, y0 + ENERGY_Y, ENERGY_W, ENERGY_H);

        // The on/off key's texture follows the switch, with a hover variant
        // for each state.
        int power = (menu.enabled() ? 0 : 2) + (over(POWER_X, KEY_Y, 16, 16, mx, my) ? 1 : 0);
        // The power sprite comes from the row at v 16, and power picks its u. For example,
        // disabled and hovered gives 2 + 1 = 3, so u = 176 + 48 = 224.
        graphics.blit(TEXTURE, x0 + POWER_X, y0 + KEY_Y, 176 + power * 16, 16, 16, 16);
        graphics.blit(TEXTURE, x0 + REDSTONE_X, y0 + KEY_Y,
                over(REDSTONE_X, KEY_Y, 16, 16, mx, my) ? 192 : 176, 0, 16, 16);

        graphics.blit(TEXTURE, x0 + CLEAR_X, y0 + CLEAR_Y,
                over(CLEAR_X, CLEAR_Y, 16, 16, mx, my) ? 224 : 208, 0, 16, 16);

        // The redstone mode shown as an item on the key icon.
        var icon = new ItemStack(switch (menu.redstoneMode()) {
            case IGNORED -> Items.GUNPOWDER;
            case HIGH -> Items.REDSTONE;
            case LOW -> Items.REDSTONE_TORCH;
        });
        // Push and pop keep the 0.7 scale from leaking into later drawing; a 16-pixel item shrinks
        // to about 11 pixels inside the key.
        graphics.pose().pushPose();
        graphics.pose().translate(x0 + REDSTONE_X + 2.5f, y0 + KEY_Y + 1.5f, 0);
        graphics.pose().scale(0.7f, 0.7f, 1.0f);
        graphics.renderItem(icon, 0, 0);
        graphics.pose().popPose();

        AssemblerBlockEntity assembler = machine();
        // Everything below reads pattern data, so without a block entity the bays, grid, result
        // and progress bar are not drawn.
        if (assembler == null) return;

        for (int p = 0; p < 9; p++) {
            int bx = x0 + BAYS_X + p % 3 * 18;
            int by = y0 + GRID_Y + p / 3 * 18;
            if (p == selected) {
                // Selected bay: a bright outline.
                frame(graphics, bx - 1, by - 1, 18, 18, 0xFF35C8F5);
            }
            // A result icon takes precedence over the no-result mark, so the mark appears only for
            // a set pattern that yields nothing.
            ItemStack result = assembler.result(p);
            if (!result.isEmpty()) {
                graphics.renderItem(result, bx, by);
            } else if (!assembler.patternEmpty(p)) {
                // A mark for a pattern that is set but yields no result.
                graphics.fill(bx + 5, by + 5, bx + 11, by + 11, 0x80E0503C);
            }
            // A corner lamp shows the machine's pick (green) or a bay left
            // waiting on materials (mustard). The selected bay is outlined.
            int lamp = p == menu.active() ? GOOD : p == menu.waiting() ? WARN : 0;
            // The active check runs first, so a bay that is both active and waiting shows green.
            // An index of -1 matches no bay and leaves lamp at 0, which draws nothing.
            if (lamp != 0) {
                graphics.fill(bx + 13, by, bx + 16, by + 3, lamp);
            }
        }

        for (int c = 0; c < 9; c++) {
            int gx = x0 + GRID_X + c % 3 * 18;
            int gy = y0 + GRID_Y + c / 3 * 18;
            ItemStack ghost = assembler.ghost(selected, c);
            if (!ghost.isEmpty()) {
                graphics.renderItem(ghost, gx, gy);
                // The grey is drawn at depth 300 so it lies over the item just rendered instead of
                // under it.
                graphics.fill(gx, gy, gx + 16, gy + 16, 300, 0x408B949E);
            }
            // A red tint on the ingredient the machine is still short of. It
            // is the highlighted bay's own shortfall, so the tints describe
            // the bay in front of the player and nothing else's.
            if (selected == menu.waiting() && (menu.missingMask() & (1 << c)) != 0) {
                // Bit c of missingMask marks cell c; for example, a mask of 0b000010010 tints
                // cells 1 and 4.
                graphics.fill(gx, gy, gx + 16, gy + 16, 300, 0x60E0503C);
            }
        }

        ItemStack result = assembler.result(selected);
        if (!result.isEmpty()) {
            graphics.renderItem(result, x0 + RESULT_X, y0 + RESULT_Y);
            // Decorations add the stack count, so the slot shows how many one run yields.
            graphics.renderItemDecorations(font, result, x0 + RESULT_X, y0 + RESULT_Y);
        }

        // The bar appears only while some bay is active, even if the selected bay is a different
        // one.
        if (menu.active() >= 0) {
            GuiGauges.glowHorizontal(graphics, x0 + READOUT_X, y0 + READOUT_Y + 10, READOUT_W, 2,
                    menu.progress(), 0xFF35C8F5);
        }
    }

    /**
     * Four 1-pixel strips; at 18 by 18 from bx - 1 they enclose the 16-pixel bay with one pixel to
     * spare on each side.
     */
    private static void frame(GuiGraphics graphics, int x, int y, int w, int h, int colour) {
        graphics.fill(x, y, x + w, y + 1, colour);
        graphics.fill(x, y + h - 1, x + w, y + h, colour);
        graphics.fill(x, y, x + 1, y + h, colour);
        graphics.fill(x + w - 1, y, x + w, y + h, colour);
    }

    @Override
    protected void renderLabels(GuiGraphics graphics, int mouseX, int mouseY) {
        graphics.drawString(font, this.title, titleLabelX, titleLabelY, LABEL, false);
        graphics.drawString(font, playerInventoryTitle, inventoryLabelX, inventoryLabelY, LABEL, false);

        AssemblerBlockEntity.Status status = menu.status();
        // The switch expression has no default, so every Status constant needs a case here or the
        // class will not compile.
        int colour = switch (status) {
            case WORKING -> GOOD;
            case OFF, NO_PATTERN -> DIM;
            case REDSTONE, STARVED, OUTPUT_FULL -> WARN;
            case NO_POWER -> BAD;
        };
        // The key comes from the lowercased constant name, for example OUTPUT_FULL becomes
        // ...status.output_full; Locale.ROOT keeps that lowercasing independent of the player's
        // locale.
        Component word = RichText.tr("gui.ryzergen.assembler.status." + status.name().toLowerCase(Locale.ROOT));
        // Right-aligned so the word always ends at x 169, whatever its translated width.
        graphics.drawString(font, word, 169 - font.width(word), titleLabelY, colour, false);

        // The readout shows what is happening and where the work is up to.
        AssemblerBlockEntity assembler = machine();
        ItemStack shown = readoutItem(assembler);
        Component line = null;
        int lineColour = VALUE;

        // The order sets priority: a running job beats a shortage, and a shortage beats a missing
        // pattern. Any other state leaves line null and draws no text.
        if (assembler != null && menu.active() >= 0) {
            line = RichText.tr("gui.ryzergen.assembler.making", assembler.batch());
        } else if (!shown.isEmpty()) {
            // A missing ingredient is shown as a warning.
            line = RichText.tr("gui.ryzergen.assembler.needs");
            lineColour = WARN;
        } else if (status == AssemblerBlockEntity.Status.NO_PATTERN) {
            line = RichText.tr("gui.ryzergen.assembler.no_pattern");
            lineColour = DIM;
        }

        int textX = READOUT_X;
        if (!shown.isEmpty()) {
            graphics.pose().pushPose();
            graphics.pose().translate(READOUT_X, READOUT_Y - 2.5f, 0);
            graphics.pose().scale(0.75f, 0.75f, 1.0f);
            graphics.renderItem(shown, 0, 0);
            graphics.pose().popPose();
            // The scaled icon is about 12 pixels wide, so the text moves 15 pixels right to clear
            // it.
            textX += 15;
        }
        if (line != null) {
            graphics.drawString(font, line, textX, READOUT_Y, lineColour, false);
        }
    }

    /**
     * Returns the active bay's result, or else the waiting bay's first missing ingredient in cell
     * order, or else an empty stack. For example, a mask of 0b100100 picks cell 2.
     */
    private ItemStack readoutItem(AssemblerBlockEntity assembler) {
        if (assembler == null) return ItemStack.EMPTY;
        if (menu.active() >= 0) return assembler.result(menu.active());
        if (menu.status() == AssemblerBlockEntity.Status.STARVED && menu.waiting() >= 0) {
            // Name the missing ingredient itself, not the finished item it
            // would have become.
            for (int c = 0; c < 9; c++) {
                if ((menu.missingMask() & (1 << c)) != 0) return assembler.ghost(menu.waiting(), c);
            }
        }
        return ItemStack.EMPTY;
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // The superclass draws the background, slots and labels, so tooltips here land on top.
        super.render(graphics, mouseX, mouseY, partialTick);
        // The sound tab's tooltip wins, and no other tooltip is drawn while it shows.
        if (SoundTab.tooltip(graphics, font, leftPos, topPos, imageWidth, soundTabY(), menu.muted(), mouseX, mouseY)) return;
        this.renderTooltip(graphics, mouseX, mouseY);

        int mx = mouseX - leftPos;
        int my = mouseY - topPos;
        AssemblerBlockEntity assembler = machine();

        List<Component> lines = new ArrayList<>();
        int bay = bayAt(mx, my);
        int grid = gridAt(mx, my);

        // Only the first area in this chain that matches contributes lines, so the order of the
        // branches is the tooltip priority.
        if (bay >= 0 && assembler != null) {
            ItemStack result = assembler.result(bay);
            // Bays are shown numbered from 1, so bay index 0 reads as pattern 1.
            lines.add(result.isEmpty()
                    ? RichText.tr(assembler.patternEmpty(bay) ? "gui.ryzergen.assembler.pattern.empty" : "gui.ryzergen.assembler.pattern.none", bay + 1)
                    : RichText.tr("gui.ryzergen.assembler.pattern", bay + 1, result.getHoverName()));
            lines.add(RichText.tr("gui.ryzergen.assembler.pattern.hint")
                    .withStyle(s -> s.withColor(DIM)));
        } else if (grid >= 0 && assembler != null) {
            ItemStack ghost = assembler.ghost(selected, grid);
            if (!ghost.isEmpty()) {
                lines.add(ghost.getHoverName());
                lines.add(RichText.tr("gui.ryzergen.assembler.grid.any")
                        .withStyle(s -> s.withColor(DIM)));
            }
            lines.add(RichText.tr("gui.ryzergen.assembler.grid.hint")
                    .withStyle(s -> s.withColor(DIM)));
        } else if (over(RESULT_X, RESULT_Y, 16, 16, mx, my) && assembler != null && !assembler.result(selected).isEmpty()) {
            // The result gets the full item tooltip.
            graphics.renderTooltip(font, assembler.result(selected), mouseX, mouseY);
            // Returning here keeps the generic line list from drawing a second box.
            return;
        } else if (over(READOUT_X - 2, READOUT_Y - 3, READOUT_W + 4, 14, mx, my) && !readoutItem(assembler).isEmpty()) {
            lines.add(readoutItem(assembler).getHoverName());
        } else if (over(CLEAR_X, CLEAR_Y, 16, 16, mx, my)) {
            lines.add(RichText.tr("gui.ryzergen.assembler.clear"));
            lines.add(RichText.tr("gui.ryzergen.assembler.clear.hint")
                    .withStyle(s -> s.withColor(DIM)));
        } else if (over(ENERGY_X - 1, ENERGY_Y - 1, ENERGY_W + 2, ENERGY_H + 2, mx, my)) {
            // "%,d" adds grouping separators for the default locale, for example 12,500.
            lines.add(RichText.tr("gui.ryzergen.energy",
                    String.format("%,d", menu.energy()), String.format("%,d", AssemblerBlockEntity.ENERGY_CAPACITY)));
            lines.add(RichText.tr("gui.ryzergen.assembler.uses", String.format("%,d", menu.draw()))
                    .withStyle(s -> s.withColor(DIM)));
        } else if (over(POWER_X, KEY_Y, 16, 16, mx, my)) {
            lines.add(RichText.tr(menu.enabled() ? "gui.ryzergen.processing.power.on" : "gui.ryzergen.processing.power.off"));
            lines.add(RichText.tr("gui.ryzergen.power.hint")
                    .withStyle(s -> s.withColor(DIM)));
        } else if (over(REDSTONE_X, KEY_Y, 16, 16, mx, my)) {
            String mode = switch (menu.redstoneMode()) {
                case IGNORED -> "gui.ryzergen.redstone.ignored";
                case HIGH -> "gui.ryzergen.redstone.high";
                case LOW -> "gui.ryzergen.redstone.low";
            };
            lines.add(RichText.tr(mode));
            lines.add(RichText.tr("gui.ryzergen.redstone.hint")
                    .withStyle(s -> s.withColor(DIM)));
        } else if (hoveredSlot != null && !hoveredSlot.hasItem() && hoveredSlot.index < AssemblerMenu.MACHINE_SLOTS) {
            if (hoveredSlot.index == 0) {
                lines.add(RichText.tr("gui.ryzergen.processing.upgrade_slot"));
                lines.add(RichText.tr("gui.ryzergen.processing.upgrade_hint", 4)
                        .withStyle(s -> s.withColor(DIM)));
            } else if (hoveredSlot.index < AssemblerMenu.FIRST_OUTPUT) {
                lines.add(RichText.tr("gui.ryzergen.assembler.buffer"));
                lines.add(RichText.tr("gui.ryzergen.assembler.buffer.hint")
                        .withStyle(s -> s.withColor(DIM)));
            } else {
                lines.add(RichText.tr("gui.ryzergen.assembler.output"));
            }
        }
        if (!lines.isEmpty()) graphics.renderComponentTooltip(font, lines, mouseX, mouseY);
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // The sound tab takes left clicks before any panel area is tested.
        if (button == 0 && SoundTab.click(menu, leftPos, topPos, imageWidth, soundTabY(), mouseX, mouseY)) return true;

        int mx = (int) mouseX - leftPos;
        int my = (int) mouseY - topPos;

        int bay = bayAt(mx, my);
        if (bay >= 0 && (button == 0 || button == 1)) {
            // Selecting is local and ticks the ghost grid over at once.
            selected = bay;
            // An id of -1 plays the click sound but sends nothing, since selection is never
            // shared.
            click(-1);
            return true;
        }

        // Ghost grid: click any ingredient to set it as the item, right to
        // clear the slot. The client reports it as a button click and the
        // menu applies it with the server's own inventory in hand.
        int grid = gridAt(mx, my);
        if (grid >= 0 && (button == 0 || button == 1)) {
            // The id packs bay and cell: base + selected * 9 + grid. For example, bay 2 and cell 4
            // give base + 22. A right click uses the BUTTON_UNSET base, any other click the
            // BUTTON_GHOST base.
            click((button == 1 ? AssemblerMenu.BUTTON_UNSET : AssemblerMenu.BUTTON_GHOST) + selected * 9 + grid);
            return true;
        }

        if (button == 0) {
            // -2 marks no key hit. The clear key sends its base plus the selected bay, so only
            // that pattern is cleared.
            int id = over(POWER_X, KEY_Y, 16, 16, mx, my) ? AssemblerMenu.BUTTON_POWER
                    : over(REDSTONE_X, KEY_Y, 16, 16, mx, my) ? AssemblerMenu.BUTTON_REDSTONE
                    : over(CLEAR_X, CLEAR_Y, 16, 16, mx, my) ? AssemblerMenu.BUTTON_CLEAR + selected
                    : -2;
            if (id != -2) {
                click(id);
                return true;
            }
        }
        // Clicks outside the custom areas fall through to normal slot handling.
        return super.mouseClicked(mouseX, mouseY, button);
    }

    /** Sends a menu button. The server applies it, so the slot contents it
     *  acts on are the real ones; the click sound is ours alone. */
    private void click(int id) {
        // Without a game mode, neither the packet nor the sound is sent.
        if (minecraft == null || minecraft.gameMode == null) return;
        if (id >= 0) minecraft.gameMode.handleInventoryButtonClick(menu.containerId, id);
        minecraft.getSoundManager().play(SimpleSoundInstance
                .forUI(SoundEvents.UI_BUTTON_CLICK, 1.0f));
    }

    @Override
    public int soundTabY() {
        return SoundTab.TOP;
    }
}
