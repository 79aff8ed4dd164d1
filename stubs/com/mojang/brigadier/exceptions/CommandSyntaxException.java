// Stand-in for brigadier's command failure: its message, and where in the input it went wrong.
package com.mojang.brigadier.exceptions;

public class CommandSyntaxException extends Exception {
    private final String input;
    private final int cursor;

    public CommandSyntaxException(String message, String input, int cursor) {
        super(message);
        this.input = input;
        this.cursor = cursor;
    }

    /** The game's context line: up to ten characters before the fault, the rest, then the marker. */
    public String getContext() {
        // Unlike brigadier, this keeps the text past the cursor before the marker.
        return (cursor > 10 ? "..." : "") + input.substring(Math.max(0, cursor - 10)) + "<--[HERE]";
    }
}
