package com.pelvilor.ryzergen.client.handbook;

import net.minecraft.client.gui.screens.ConfirmLinkScreen;
import net.minecraft.client.gui.screens.Screen;

/**
 * External links, opened through Minecraft's own confirmation screen, so a link never opens
 * without the player seeing the address first.
 */
public final class Links {
    /** The community chat invite. */
    public static final String DISCORD = "https://chat.example/invite";

    /** The public issue tracker. */
    public static final String BUGS = "https://tracker.example/issues";

    /**
     * Holds constants only and is never instantiated.
     */
    private Links() {}

    public static void open(Screen from, String url) {
        // Shows the confirmation in place of from. The player returns to from whichever way they
        // answer.
        ConfirmLinkScreen.confirmLinkNow(from, url, true);
    }
}
