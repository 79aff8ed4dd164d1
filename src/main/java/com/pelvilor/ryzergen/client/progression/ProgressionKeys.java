/*
 * Defines the key that opens the progression map and polls it after each client tick; a fresh
 * ProgressionScreen opens only while a player is in the world with no screen showing.
 */
package com.pelvilor.ryzergen.client.progression;

import org.lwjgl.glfw.GLFW;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;

/**
 * The client's key bindings for the progression map.
 */
@EventBusSubscriber(modid = "ryzergen", value = Dist.CLIENT)
public final class ProgressionKeys {
    /** The map key, Y unless the player rebinds it; the handbook and its toast name it off this binding. */
    public static final KeyMapping OPEN_MAP = new KeyMapping("key.ryzergen.open_map", GLFW.GLFW_KEY_Y, "key.categories.ryzergen");

    private ProgressionKeys() {}

    /** Opens the map for each press made in the game, that is with no screen open. */
    @SubscribeEvent
    public static void tick(ClientTickEvent.Post event) {
        Minecraft minecraft = Minecraft.getInstance();
        // consumeClick yields true once per queued press, so the loop drains every press made this
        // tick. Presses made while a screen is open or with no player are used up without effect,
        // and once the first press opens the map the rest find a screen open and do nothing.
        while (OPEN_MAP.consumeClick()) {
            if (minecraft.screen == null && minecraft.player != null) minecraft.setScreen(new ProgressionScreen());
        }
    }
}
