package com.pelvilor.ryzergen.machine;

/** A machine whose animation is driven by a {@link MachineClock}. */
public interface AnimatedMachine {
    /**
     * Supplies the spin, heat and beat that drive this machine's animation.
     */
    MachineClock clock();

    /** Identifies which motion this machine plays. */
    String motionId();
}
