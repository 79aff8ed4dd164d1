/*
 * Phases of the drill's cycle. byId turns a saved ordinal back into a phase: for example, 3 gives
 * FIRING, while -1 or 4 give IDLE.
 */
package com.pelvilor.ryzergen.machine.drill;

/**
 * Where the drill is in its cycle. Saved and synced by ordinal, so the order is fixed.
 */
public enum DrillPhase {
    IDLE,
    DONE,
    CHARGING,
    FIRING;

    /** The phase saved under this ordinal; unknown ids read as idle, which starts a fresh cycle. */
    public static DrillPhase byId(int id) {
        return id >= 0 && id < values().length ? values()[id] : IDLE;
    }
}
