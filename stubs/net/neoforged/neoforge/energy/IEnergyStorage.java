// Stand-in for NeoForge's energy storage capability.
package net.neoforged.neoforge.energy;

public interface IEnergyStorage {
    int receiveEnergy(int toReceive, boolean simulate);

    int getEnergyStored();
}
