/*
 * Decides from the powered flag whether a machine may run, steps through the modes for the
 * machine's button, and reads a saved ordinal back.
 */
package com.pelvilor.ryzergen.machine;

/**
 * How a machine heeds redstone. Saved and synced by ordinal, so the order must not change.
 */
public enum RedstoneMode {
    /** Runs whatever the signal. */
    IGNORED,
    /** Runs only while powered. */
    HIGH,
    /** Runs only while unpowered. */
    LOW;

    public boolean allows(boolean powered) {
        return switch (this) {
            case IGNORED -> true;
            case HIGH -> powered;
            case LOW -> !powered;
        };
    }

    /** The mode the machine's redstone button steps to. */
    public RedstoneMode next() {
        // Cycles IGNORED to HIGH to LOW and back to IGNORED.
        return values()[(ordinal() + 1) % values().length];
    }

    /** The inverse of {@link #ordinal()}; an unknown id (an old save, say) reads as IGNORED. */
    public static RedstoneMode byId(int id) {
        // Example: byId(2) is LOW, while byId(3) or byId(-1) is IGNORED.
        return id >= 0 && id < values().length ? values()[id] : IGNORED;
    }
}
