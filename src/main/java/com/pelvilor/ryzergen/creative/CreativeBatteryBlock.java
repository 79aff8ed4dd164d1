/*
 * Every tick, through the ticker of CreativeSourceBlock, offers as much energy as an int holds to
 * each neighbour's energy capability, and the receiver decides how much it takes.
 */
package com.pelvilor.ryzergen.creative;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.energy.IEnergyStorage;

/** Endless energy: it tops up each side as fast as that side takes it. */
public class CreativeBatteryBlock extends CreativeSourceBlock {
    public CreativeBatteryBlock(Properties properties) {
        super(properties);
    }

    @Override
    protected void feed(Level level, BlockPos target, Direction side) {
        IEnergyStorage energy = level.getCapability(Capabilities.EnergyStorage.BLOCK, target, side);
        // The offer is executed directly with no simulate pass; a receiver with its own intake
        // limit takes only that.
        if (energy != null) energy.receiveEnergy(Integer.MAX_VALUE, false);
    }
}
