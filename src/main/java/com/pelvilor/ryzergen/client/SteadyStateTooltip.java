/*
 * Builds the steady-state bonus tooltip from fixed-point integers: streak in tenths, bonus in
 * thousandths, then either the next step or the max message, and a dimmed hint last.
 */
package com.pelvilor.ryzergen.client;

import com.pelvilor.ryzergen.client.text.RichText;

import java.util.List;

import net.minecraft.network.chat.Component;

/**
 * Tooltip lines for the steady-state bonus: streak, current bonus, next step and a hint.
 */
public final class SteadyStateTooltip {

    private SteadyStateTooltip() {}

    /** Colour of the hint line. */
    private static final int HINT = 0xFF9AA3AE;

    /**
     * For example, streakTenths 125 shows 12.5, bonusPermille 1050 shows 1.05, and nextTenths 45
     * rounds to 5; zero or negative nextTenths shows the max line.
     */
    public static List<Component> lines(int streakTenths, int bonusPermille, int nextTenths) {
        return List.of(
                RichText.tr("gui.ryzergen.steady.streak",
                        String.format("%.1f", streakTenths / 10.0f)),
                RichText.tr("gui.ryzergen.steady.bonus",
                        String.format("%.2f", bonusPermille / 1000.0f)),
                nextTenths > 0
                        ? RichText.tr("gui.ryzergen.steady.next", Math.round(nextTenths / 10.0f))
                        : RichText.tr("gui.ryzergen.steady.max"),
                RichText.tr("gui.ryzergen.steady.hint").withStyle(s -> s.withColor(HINT)));
    }
}
