// Stand-in for Minecraft's host type: one laid-out line of text.
package net.minecraft.util;

public interface FormattedCharSequence {
    /** The plain characters of the line. */
    String text();

    /**
     * Takes no Style in this stub, unlike Minecraft's forward(String, Style).
     */
    static FormattedCharSequence forward(String text) {
        return () -> text;
    }
}
