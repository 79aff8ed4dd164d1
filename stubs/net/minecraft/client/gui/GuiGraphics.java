// Stand-in for Minecraft's GuiGraphics: nothing is painted; the text and items drawn are recorded with where they land.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import org.joml.Vector3f;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.ItemStack;

public class GuiGraphics {
    /** One piece of text or one item as drawn, at its screen position. */
    public record Drawn(int x, int y, String text) {
    }

    private final PoseStack pose = new PoseStack();
    private final List<Drawn> drawn = new ArrayList<>();

    public List<Drawn> drawn() {
        return drawn;
    }

    public PoseStack pose() {
        return pose;
    }

    private void record(int x, int y, String text) {
        if (text.isBlank()) return;
        Vector3f at = pose.apply(x, y, 0);
        drawn.add(new Drawn(Math.round(at.x), Math.round(at.y), text));
    }

    public int drawString(Font font, String text, int x, int y, int color, boolean shadow) {
        record(x, y, text);
        // The end x has no extra pixel for a shadow, which the game's font adds when shadow is
        // set.
        return x + font.width(text);
    }

    public int drawString(Font font, Component text, int x, int y, int color, boolean shadow) {
        return drawString(font, text.getString(), x, y, color, shadow);
    }

    public int drawString(Font font, FormattedCharSequence text, int x, int y, int color, boolean shadow) {
        return drawString(font, text.text(), x, y, color, shadow);
    }

    public void drawCenteredString(Font font, Component text, int x, int y, int color) {
        drawCenteredString(font, text.getString(), x, y, color);
    }

    public void drawCenteredString(Font font, String text, int x, int y, int color) {
        drawString(font, text, x - font.width(text) / 2, y, color, true);
    }

    public void renderItem(ItemStack stack, int x, int y) {
        if (!stack.isEmpty()) record(x, y, "[" + stack.getHoverName().getString() + "]");
    }

    public void renderFakeItem(ItemStack stack, int x, int y) {
        renderItem(stack, x, y);
    }

    public void renderItemDecorations(Font font, ItemStack stack, int x, int y) {
        // Only the count is recorded, while the game also draws the damage bar and the cooldown
        // overlay here.
        if (stack.getCount() > 1) record(x + 17, y + 9, "x" + stack.getCount());
    }

    public void renderTooltip(Font font, ItemStack stack, int x, int y) {
        // Only the hover name is recorded, at a fixed offset, with none of the game's shifting to
        // keep the tooltip on screen.
        record(x + 12, y - 12, stack.getHoverName().getString());
    }

    public void renderComponentTooltip(Font font, List<Component> lines, int x, int y) {
        for (int i = 0; i < lines.size(); i++) record(x + 12, y - 12 + i * 10, lines.get(i).getString());
    }

    public void fill(int x0, int y0, int x1, int y1, int color) {
    }

    public void fill(int x0, int y0, int x1, int y1, int z, int color) {
    }

    public void fillGradient(int x0, int y0, int x1, int y1, int from, int to) {
    }

    public void renderOutline(int x, int y, int w, int h, int color) {
    }

    public void blit(ResourceLocation texture, int x, int y, int u, int v, int w, int h) {
    }

    public void blit(ResourceLocation texture, int x, int y, float u, float v, int w, int h, int texW, int texH) {
    }

    public void blit(ResourceLocation texture, int x, int y, int w, int h, float u, float v, int uw, int vh, int texW, int texH) {
    }

    public void blitSprite(ResourceLocation sprite, int x, int y, int w, int h) {
    }
}
