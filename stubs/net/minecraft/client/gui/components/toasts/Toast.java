// Stand-in for Minecraft's toast: a small notice in the screen's corner, drawn each frame until it hides.
package net.minecraft.client.gui.components.toasts;

import net.minecraft.client.gui.GuiGraphics;

public interface Toast {
    Visibility render(GuiGraphics graphics, ToastComponent toasts, long timeSinceShown);

    default int width() {
        return 160;
    }

    default int height() {
        return 32;
    }

    enum Visibility {
        SHOW,
        HIDE
    }
}
