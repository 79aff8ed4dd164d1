// Stand-in for Minecraft's host class: the four lines on one face of a sign; setting a line gives a new text.
package net.minecraft.world.level.block.entity;

import java.util.Arrays;

import net.minecraft.network.chat.Component;

public class SignText {
    private final Component[] messages;

    public SignText() {
        this(new Component[] {Component.empty(), Component.empty(), Component.empty(), Component.empty()});
    }

    private SignText(Component[] messages) {
        this.messages = messages;
    }

    public SignText setMessage(int line, Component message) {
        Component[] changed = Arrays.copyOf(messages, messages.length);
        changed[line] = message;
        return new SignText(changed);
    }

    public Component getMessage(int line, boolean filtered) {
        // The filtered flag is ignored here; the game returns the filtered line when it is true.
        return messages[line];
    }
}
