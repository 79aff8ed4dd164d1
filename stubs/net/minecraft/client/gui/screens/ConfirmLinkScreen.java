// Stand-in for Minecraft's link confirmation: shows the address and asks before anything opens; Escape goes back.
package net.minecraft.client.gui.screens;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public class ConfirmLinkScreen extends Screen {
    private final Screen lastScreen;
    private final String url;

    public ConfirmLinkScreen(Screen lastScreen, String url) {
        super(Component.literal("Do you want to open this link or copy it to your clipboard?"));
        this.lastScreen = lastScreen;
        this.url = url;
    }

    /**
     * The trusted flag is ignored here. Minecraft adds a warning line when a link is not trusted.
     */
    public static void confirmLinkNow(Screen lastScreen, String url, boolean trusted) {
        Minecraft.getInstance().setScreen(new ConfirmLinkScreen(lastScreen, url));
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.render(graphics, mouseX, mouseY, partialTick);
        graphics.drawCenteredString(font, title, width / 2, 70, 0xFFFFFF);
        graphics.drawCenteredString(font, url, width / 2, 90, 0xFFFFFF);
        // The three choices are plain text in this stub, not clickable buttons as in Minecraft.
        graphics.drawCenteredString(font, "Open    Copy to Clipboard    Cancel", width / 2, 120, 0xFFFFFF);
    }

    @Override
    public void onClose() {
        if (minecraft != null) minecraft.setScreen(lastScreen);
    }
}
