// Stand-in for Minecraft's host type: text that can be measured and split.
package net.minecraft.network.chat;

public interface FormattedText {
    String getString();
}
