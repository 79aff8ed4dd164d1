package com.pelvilor.ryzergen.client.handbook;

import com.pelvilor.ryzergen.client.progression.ProgressionKeys;
import com.pelvilor.ryzergen.registry.ModItems;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.toasts.Toast;
import net.minecraft.client.gui.components.toasts.ToastComponent;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

/**
 * The nudge toward the map, shown once a new player has been in a world long enough to notice it.
 *
 * <p>It names the key straight off the binding, so it is right whatever the player has it set to.
 */
public class HandbookToast implements Toast {
    /**
     * The vanilla tutorial toast frame.
     */
    private static final ResourceLocation BACKGROUND = ResourceLocation.withDefaultNamespace("toast/tutorial");

    /** How long the toast stays, in milliseconds. */
    private static final long SHOWN = 12000;

    private boolean hidden;

    /** Dismiss it early, for whatever does open the map. */
    public void hide() {
        // Takes effect on the next render, which returns HIDE.
        hidden = true;
    }

    @Override
    public Visibility render(GuiGraphics graphics, ToastComponent toasts, long time) {
        // The default toast size, 160 × 32. The bar below spans 3 to 157 inside it.
        graphics.blitSprite(BACKGROUND, 0, 0, width(), height());
        graphics.renderFakeItem(new ItemStack(ModItems.OPERATORS_HANDBOOK.get()), 6, 8);

        Font font = toasts.getMinecraft().font;

        graphics.drawString(font, Component.translatable("handbook.ryzergen.toast.title"), 30, 7, 0xFF500050, false);

        Component key = ProgressionKeys.OPEN_MAP.getTranslatedKeyMessage().copy()
                .withStyle(s -> s.withBold(true));
        graphics.drawString(font, Component.translatable("handbook.ryzergen.toast.line", key), 30, 18,
                0xFF000000, false);

        // A bar counting down the time left.
        float left = Math.max(0, 1 - time / (float) SHOWN);
        graphics.fill(3, 28, 157, 29, 0xFFFFFFFF);
        graphics.fill(3, 28, 3 + (int) (154 * left), 29, 0xFF500050);

        // Gone once hidden early or once its time is up.
        return (hidden || time >= SHOWN) ? Visibility.HIDE : Visibility.SHOW;
    }
}
