// Stand-in for Minecraft's toast list: toasts are drawn each frame with the time they have shown, and go once hidden.
package net.minecraft.client.gui.components.toasts;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;

public class ToastComponent {
    private final Minecraft minecraft;
    private final Map<Toast, Long> shownAt = new LinkedHashMap<>();

    public ToastComponent(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public Minecraft getMinecraft() {
        return minecraft;
    }

    /**
     * Every added toast is drawn at once in this stub, while Minecraft queues toasts and shows
     * only as many as fit on screen.
     */
    public void addToast(Toast toast) {
        shownAt.put(toast, null);
    }

    public List<Toast> visible() {
        return new ArrayList<>(shownAt.keySet());
    }

    /** Draws each toast at the given time, in milliseconds; a toast that answers HIDE is dropped. */
    public void render(GuiGraphics graphics, long now) {
        for (Toast toast : visible()) {
            long since = now - shownAt.computeIfAbsent(toast, t -> now);
            if (toast.render(graphics, this, since) == Toast.Visibility.HIDE) shownAt.remove(toast);
        }
    }
}
