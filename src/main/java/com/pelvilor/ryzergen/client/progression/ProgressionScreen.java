/*
 * Draws the map's title and then one line per numbered stage key read through RichText, and tells
 * the handbook hints that the map was seen each time the screen is initialised.
 */
package com.pelvilor.ryzergen.client.progression;

import com.pelvilor.ryzergen.client.handbook.HandbookHints;
import com.pelvilor.ryzergen.client.text.RichText;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * The progression map: the mod's stages in the order a player climbs them, one line each.
 */
public class ProgressionScreen extends Screen {
    public ProgressionScreen() {
        super(Component.translatable("progression.ryzergen.title"));
    }

    @Override
    protected void init() {
        // Seeing the map is what the join hint asks for, so it retires here whatever opened the map.
        HandbookHints.onMapOpened();
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.render(graphics, mouseX, mouseY, partialTick);
        // The title sits 16 pixels from the top; stage i is drawn at x 40, y = 28 + 14i, so stage
        // 1 at 42 and stage 2 at 56.
        graphics.drawCenteredString(font, title, width / 2, 16, 0xFFFFFF);
        // The stages are numbered keys in the language file; the first missing number ends the list.
        for (int i = 1; RichText.has("progression.ryzergen.stage." + i); i++) {
            // A gap in the numbering hides every later stage: with keys 1, 2 and 4 only stages 1
            // and 2 show.
            graphics.drawString(font, RichText.tr("progression.ryzergen.stage." + i), 40, 28 + i * 14, 0xFFFFFF, false);
        }
    }
}
