/*
 * Wraps NeoForge's EnergyStorage with a maximum extract of 0, and calls the change callback after
 * every real change made through receiveEnergy or consume; setStored sets the level without it.
 */
package com.pelvilor.ryzergen.machine;

import net.neoforged.neoforge.energy.EnergyStorage;

/**
 * A machine's energy buffer: cables may push energy in (up to the intake per offer) but never pull
 * it out; the machine itself spends it with {@link #consume}. Every change calls back, so the
 * owning block entity gets marked for saving.
 */
public class MachineEnergyStorage extends EnergyStorage {
    private final Runnable onChanged;

    public MachineEnergyStorage(int capacity, int intake, Runnable onChanged) {
        // With maxExtract 0, extractEnergy from outside always returns 0.
        super(capacity, intake, 0);
        this.onChanged = onChanged;
    }

    @Override
    public int receiveEnergy(int toReceive, boolean simulate) {
        int received = super.receiveEnergy(toReceive, simulate);
        // Simulated offers, and offers that moved nothing such as into a full buffer, skip the
        // callback.
        if (received > 0 && !simulate) onChanged.run();
        return received;
    }

    /** Draws exactly {@code amount}, or nothing when less is stored; true when it was drawn. */
    public boolean consume(int amount) {
        // All or nothing: asking for 500 with 300 stored draws nothing and returns false.
        if (amount > energy) return false;
        // A zero or negative amount succeeds without changing anything or calling back.
        if (amount > 0) {
            energy -= amount;
            onChanged.run();
        }
        return true;
    }

    /** Sets the stored energy on load, kept within the capacity. */
    public void setStored(int stored) {
        // No callback here. Example: 12000 into a 10000 buffer stores 10000, and -5 stores 0.
        energy = Math.clamp(stored, 0, capacity);
    }
}
