// Stand-in for Minecraft's key binding: a key, counting the presses the game has not handled yet.
package net.minecraft.client;

import java.util.Locale;

import net.minecraft.network.chat.Component;

public class KeyMapping {
    private final int key;
    private int clicks;

    public KeyMapping(String name, int key, String category) {
        // The name and category are dropped, whereas the game's KeyMapping keeps both.
        this.key = key;
    }

    /** The key's name as the player sees it: a letter key by its letter. */
    public Component getTranslatedKeyMessage() {
        return key >= 'A' && key <= 'Z' ? Component.literal(String.valueOf((char) key))
                : Component.translatable("key.keyboard." + Integer.toString(key).toLowerCase(Locale.ROOT));
    }

    public boolean matches(int keyCode, int scanCode) {
        return keyCode == key;
    }

    public void click() {
        clicks++;
    }

    public boolean consumeClick() {
        if (clicks == 0) return false;
        clicks--;
        return true;
    }
}
