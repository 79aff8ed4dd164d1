/*
 * Draws the Mega Drill's console from menu data and turns clicks on its three keys into menu
 * button presses. renderBg paints the panel, the energy and water gauges, the power, redstone and
 * mute keys with their hover sprites, and a scaled item showing the redstone mode. renderLabels
 * writes the status, layer and speed lines. render adds at most one extra tooltip per frame,
 * chosen by an ordered hover test, and mouseClicked sends the matching button id through the game
 * mode. Every key test goes through isOver, so a key's drawn, tooltip and clickable areas are the
 * same 16-pixel square.
 */
package com.pelvilor.ryzergen.machine.drill;

import com.pelvilor.ryzergen.Config;
import com.pelvilor.ryzergen.client.GuiGauges;
import com.pelvilor.ryzergen.client.SoundTab;
import com.pelvilor.ryzergen.client.text.RichText;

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
import net.minecraft.world.level.material.Fluids;

/** The Mega Drill console. */
public class MegaDrillScreen extends AbstractContainerScreen<MegaDrillMenu> implements SoundTab.Host {
    /**
     * Sprite sheet holding the panel at u 0, with the key, tab and mute sprites in 16-pixel
     * columns starting at u 176.
     */
    private static final ResourceLocation TEXTURE =
            ResourceLocation.fromNamespaceAndPath("ryzergen", "textures/gui/mega_drill.png");
    /**
     * ARGB text colours: LABEL is for the titles, VALUE and DIM are for the readouts, and GOOD,
     * WARN and BAD are for the status line.
     */
    private static final int LABEL = 0xFF2B3036;
    private static final int VALUE = 0xFF35C8F5;
    private static final int DIM = 0xFF9AA3AE;
    private static final int GOOD = 0xFF44D65E;

    private static final int WARN = 0xFFF0A030;

    private static final int BAD = 0xFFE0503C;

    /**
     * Key positions are offsets from leftPos and topPos: the power key sits at (8, 72) and the
     * redstone key 18 pixels below it at (8, 90).
     */
    private static final int KEY_X = 8;

    private static final int POWER_Y = 72;

    private static final int REDSTONE_Y = 90;
    /**
     * The status, layer and speed lines start at x 31 and step down 10 pixels, so they sit at y
     * 20, 30 and 40.
     */
    private static final int TEXT_X = 31;

    private static final int LINE_Y = 20;

    private static final int LINE_STEP = 10;
    /**
     * Both gauges share the vertical well from y 17 to y 107; energy spans x 139 to 147 and water
     * spans x 152 to 164.
     */
    private static final int WELL_Y = 17;

    private static final int WELL_H = 90;

    private static final int ENERGY_X = 139;

    private static final int WATER_X = 152;

    private static final int ENERGY_W = 8;
    private static final int WATER_W = 12;
    /**
     * V offsets of the sprite rows in the texture: the redstone key is at 0, the power key at 16,
     * the tab at 40 and the mute key at 72.
     */
    private static final int SPRITE_KEY_V = 0;

    private static final int SPRITE_POWER_V = 16;
    /**
     * The sound tab starts at x 173, three pixels inside the right edge of the default 176-wide
     * panel, and the mute key at (176, 21) sits on the tab past that edge.
     */
    private static final int TAB_X = 173;
    private static final int TAB_Y = 16;

    private static final int TAB_W = 22;
    private static final int TAB_H = 26;

    private static final int SPRITE_TAB_V = 40;
    private static final int SPRITE_SOUND_V = 72;

    private static final int MUTE_X = 176;

    private static final int MUTE_Y = 21;

    public MegaDrillScreen(MegaDrillMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
        // The panel is 202 high instead of the default 166, and the inventory label moves down to
        // y 112 to match.
        this.imageHeight = 202;
        this.titleLabelY = 4;
        this.inventoryLabelY = 112;
    }

    @Override
    protected void renderBg(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
        graphics.blit(TEXTURE, leftPos, topPos, 0, 0, imageWidth, imageHeight);
        // The energy fill is the fraction of the capacity the tooltip prints, e.g. 50000 stored fills
        // a quarter.
        GuiGauges.glow(graphics, leftPos + ENERGY_X, topPos + WELL_Y,
                ENERGY_W, WELL_H,
                menu.energy() / (float) MegaDrillBlockEntity.ENERGY_CAPACITY, 0xFFFF4D3D);
        // Glass is drawn after the fill so its frame overlays the coloured column.
        GuiGauges.glass(graphics, leftPos + ENERGY_X, topPos + WELL_Y,
                ENERGY_W, WELL_H);
        // The water fill is the fraction of the same capacity the tooltip prints.
        GuiGauges.fluid(graphics, leftPos + WATER_X, topPos + WELL_Y,
                WATER_W, WELL_H,
                menu.water() / (float) MegaDrillBlockEntity.WATER_CAPACITY,
                Fluids.WATER);
        GuiGauges.glass(graphics, leftPos + WATER_X, topPos + WELL_Y,
                WATER_W, WELL_H);
        // The sprite column comes from state plus hover: enabled is 0, disabled is 2 and hover
        // adds 1, so a hovered disabled key reads from u 176 + 3 * 16 = 224.
        int row = (menu.enabled() ? 0 : 2) + (isOver(KEY_X, POWER_Y, mouseX, mouseY) ? 1 : 0);
        graphics.blit(TEXTURE, leftPos + KEY_X, topPos + POWER_Y,
                176 + row * 16, SPRITE_POWER_V, 16, 16);
        boolean redstoneHover = isOver(KEY_X, REDSTONE_Y, mouseX, mouseY);
        // The redstone key has no state rows; only hover moves it from u 176 to u 192.
        graphics.blit(TEXTURE, leftPos + KEY_X, topPos + REDSTONE_Y,
                redstoneHover ? 192 : 176, SPRITE_KEY_V, 16, 16);
        // The switch expression covers all three modes, so a new mode won't compile until it is
        // added here and in the tooltip switch in render.
        ItemStack redstoneStack = new ItemStack(switch (menu.redstoneMode()) {
            case IGNORED -> Items.GUNPOWDER;
            case HIGH -> Items.REDSTONE;
            case LOW -> Items.REDSTONE_TORCH;
        });
        graphics.blit(TEXTURE, leftPos + TAB_X, topPos + TAB_Y,
                176, SPRITE_TAB_V, TAB_W, TAB_H);
        // Uses the same row scheme as the power key, with muted selecting rows 2 and 3.
        row = (menu.muted() ? 2 : 0) + (isOver(MUTE_X, MUTE_Y, mouseX, mouseY) ? 1 : 0);
        graphics.blit(TEXTURE, leftPos + MUTE_X, topPos + MUTE_Y,
                176 + row * 16, SPRITE_SOUND_V, 16, 16);
        // The item is drawn last so it sits over the key sprite. pushPose and popPose keep the
        // offset and the 0.7 scale from leaking into later drawing, and at that scale the 16-pixel
        // item covers about 11 pixels inside the key.
        graphics.pose().pushPose();
        graphics.pose().translate(leftPos + KEY_X + 2.5f, topPos + REDSTONE_Y + 1.5f, 0);
        graphics.pose().scale(0.7f, 0.7f, 1f);
        graphics.renderItem(redstoneStack, 0, 0);
        graphics.pose().popPose();
    }

    @Override
    protected void renderLabels(GuiGraphics graphics, int mouseX, int mouseY) {
        graphics.drawString(font, title, titleLabelX, titleLabelY, LABEL, false);
        graphics.drawString(font, playerInventoryTitle, inventoryLabelX, inventoryLabelY, LABEL, false);
        MegaDrillBlockEntity.Status status = menu.status();
        // Every Status constant is listed: running states are GOOD, idle ones DIM, missing inputs
        // BAD and blocked ones WARN. A new constant won't compile until it is placed here.
        int colour = switch (status) {
            case CHARGING, FIRING, SCANNING, BORING -> GOOD;
            case OFF, FINISHED -> DIM;
            case NO_HEAD, NO_TIP, NO_POWER, NO_WATER -> BAD;
            case OUTPUT_FULL, REDSTONE, UNLOADED -> WARN;
        };
        // The key is built from the enum name, so NO_WATER becomes
        // gui.ryzergen.mega_drill.status.no_water; Locale.ROOT keeps the lowercasing the same
        // under every system locale.
        graphics.drawString(font, RichText.tr("gui.ryzergen.mega_drill.status."
                + status.name().toLowerCase(Locale.ROOT)), TEXT_X, LINE_Y, colour, false);
        // Deep and normal drilling use different keys, but both take menu.layer() as their
        // argument.
        graphics.drawString(font, menu.deep()
                ? RichText.tr("gui.ryzergen.mega_drill.deep", menu.layer())
                : RichText.tr("gui.ryzergen.mega_drill.layer", menu.layer()),
                TEXT_X, LINE_Y + LINE_STEP, VALUE, false);
        // Zero speed gets its own key and the DIM colour instead of a number.
        Component speedLine = menu.speed() == 0
                ? RichText.tr("gui.ryzergen.mega_drill.speed_none")
                : RichText.tr("gui.ryzergen.mega_drill.speed", menu.speed());
        graphics.drawString(font, speedLine, TEXT_X, LINE_Y + LINE_STEP * 2,
                menu.speed() == 0 ? DIM : VALUE, false);
    }

    /**
     * Tests a half-open 16-pixel square at a panel offset; for example, (8, 72) matches mouse x
     * from leftPos + 8 up to leftPos + 23.
     */
    private boolean isOver(int x, int y, double mouseX, double mouseY) {
        return mouseX >= leftPos + x && mouseX < leftPos + x + 16
                && mouseY >= topPos + y && mouseY < topPos + y + 16;
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.render(graphics, mouseX, mouseY, partialTick);
        // Vanilla item tooltips come first. The chain below adds at most one more, and slot hints
        // need an empty slot, so they never stack on an item tooltip.
        renderTooltip(graphics, mouseX, mouseY);
        int mx = mouseX - leftPos;
        int my = mouseY - topPos;
        // Hover areas include a one-pixel border around each gauge.
        boolean well = my >= WELL_Y - 1 && my < WELL_Y + WELL_H + 1;
        // With the one-pixel border, the energy area runs from x 138 to 146 and the well from y 16
        // to 107, relative to the panel.
        if (well && mx >= ENERGY_X - 1 && mx < ENERGY_X + ENERGY_W + 1) {
            // %,d adds grouping separators for the default locale, so 50000 prints as 50,000; the
            // grey second line shows menu.draw().
            graphics.renderComponentTooltip(font, List.of(
                    RichText.tr("gui.ryzergen.energy",
                            String.format("%,d", menu.energy()),
                            String.format("%,d", MegaDrillBlockEntity.ENERGY_CAPACITY)),
                    RichText.tr("gui.ryzergen.mega_drill.uses", String.format("%,d", menu.draw()))
                            .withStyle(style -> style.withColor(DIM))),
                    mouseX, mouseY);
        } else if (well && mx >= WATER_X - 1 && mx < WATER_X + WATER_W + 1) {
            // The water use figure comes from the DRILL_WATER config value, not from the menu.
            graphics.renderComponentTooltip(font, List.of(
                    RichText.tr("gui.ryzergen.mega_drill.water",
                            String.format("%,d", menu.water()),
                            String.format("%,d", MegaDrillBlockEntity.WATER_CAPACITY)),
                    RichText.tr("gui.ryzergen.mega_drill.water_use",
                            String.format("%,d", Config.get(Config.DRILL_WATER)))
                            .withStyle(style -> style.withColor(DIM))),
                    mouseX, mouseY);
        } else if (hoveredSlot != null && !hoveredSlot.hasItem() && hoveredSlot.index < MegaDrillMenu.MACHINE_SLOTS) {
            // Only empty slots with an index below MACHINE_SLOTS get a hint here.
            slotHint(graphics, hoveredSlot.index, mouseX, mouseY);
        } else if (isOver(KEY_X, POWER_Y, mouseX, mouseY)) {
            // The power and mute tooltips share the gui.ryzergen.power.hint second line.
            graphics.renderComponentTooltip(font, List.of(
                    RichText.tr(menu.enabled() ? "gui.ryzergen.processing.power.on"
                            : "gui.ryzergen.processing.power.off"),
                    RichText.tr("gui.ryzergen.power.hint")
                            .withStyle(style -> style.withColor(DIM))), mouseX, mouseY);
        } else if (isOver(MUTE_X, MUTE_Y, mouseX, mouseY)) {
            graphics.renderComponentTooltip(font, List.of(
                    RichText.tr(menu.muted() ? "gui.ryzergen.mega_drill.sound.off"
                            : "gui.ryzergen.mega_drill.sound.on"),
                    RichText.tr("gui.ryzergen.power.hint")
                            .withStyle(style -> style.withColor(DIM))), mouseX, mouseY);
        } else if (isOver(KEY_X, REDSTONE_Y, mouseX, mouseY)) {
            // These mode keys follow the same three cases as the item picked in renderBg.
            String mode = switch (menu.redstoneMode()) {
                case IGNORED -> "gui.ryzergen.redstone.ignored";
                case HIGH -> "gui.ryzergen.redstone.high";
                case LOW -> "gui.ryzergen.redstone.low";
            };
            graphics.renderComponentTooltip(font, List.of(
                    RichText.tr(mode),
                    RichText.tr("gui.ryzergen.redstone.hint")
                            .withStyle(style -> style.withColor(DIM))), mouseX, mouseY);
        }
    }

    /**
     * Maps a machine slot index to a name and a hint. The head, tip and module slots each match
     * one index, every index from FIRST_FILTER up counts as a filter, and any other index shows
     * nothing.
     */
    private void slotHint(GuiGraphics graphics, int slot, int mouseX, int mouseY) {
        Component name;
        Component hint;
        if (slot == MegaDrillBlockEntity.SLOT_HEAD) {
            name = RichText.tr("gui.ryzergen.mega_drill.head_slot");
            hint = RichText.tr("gui.ryzergen.mega_drill.head_hint");
        } else if (slot == MegaDrillBlockEntity.SLOT_TIP) {
            name = RichText.tr("gui.ryzergen.mega_drill.tip_slot");
            hint = RichText.tr("gui.ryzergen.mega_drill.tip_hint");
        } else if (slot == MegaDrillBlockEntity.SLOT_MODULES) {
            name = RichText.tr("gui.ryzergen.processing.upgrade_slot");
            hint = RichText.tr("gui.ryzergen.processing.upgrade_hint", 4);
        } else if (slot >= MegaDrillMenu.FIRST_FILTER) {
            name = RichText.tr("gui.ryzergen.mega_drill.filter_slot");
            hint = RichText.tr("gui.ryzergen.mega_drill.filter_hint");
        } else {
            return;
        }
        // copy() turns the Component into a MutableComponent so that withStyle can apply the grey.
        graphics.renderComponentTooltip(font, List.of(name,
                hint.copy().withStyle(style -> style.withColor(DIM))), mouseX, mouseY);
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Only left clicks with a live game mode reach the keys. If hit areas ever overlap, the
        // power key wins, then redstone, then mute.
        if (button == 0 && minecraft != null && minecraft.gameMode != null) {
            int id = isOver(KEY_X, POWER_Y, mouseX, mouseY) ? MegaDrillMenu.BUTTON_POWER
                    : isOver(KEY_X, REDSTONE_Y, mouseX, mouseY) ? MegaDrillMenu.BUTTON_REDSTONE
                    : isOver(MUTE_X, MUTE_Y, mouseX, mouseY) ? MegaDrillMenu.BUTTON_MUTE : -1;
            if (id >= 0) {
                // The id is sent to the server, which applies the press; the client menu is not
                // changed here.
                minecraft.gameMode.handleInventoryButtonClick(menu.containerId, id);
                minecraft.getSoundManager().play(SimpleSoundInstance.forUI(
                        SoundEvents.UI_BUTTON_CLICK, 1.0f));
                // Returning true consumes the click, so super does not also treat it as a slot
                // click.
                return true;
            }
        }
        return super.mouseClicked(mouseX, mouseY, button);
    }

    @Override
    public int soundTabY() {
        // Returns the top offset at which renderBg blits the tab.
        return TAB_Y;
    }
}
