/*
 * Works like the water tank but pours the mod's liquid sodium, through the water tank's pour
 * helper.
 */
package com.pelvilor.ryzergen.creative;

import com.pelvilor.ryzergen.registry.ModFluids;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;

/** Endless liquid sodium, a bucket a tick to each side. */
public class CreativeSodiumTankBlock extends CreativeSourceBlock {
    public CreativeSodiumTankBlock(Properties properties) {
        super(properties);
    }

    @Override
    protected void feed(Level level, BlockPos target, Direction side) {
        CreativeWaterTankBlock.pour(level, target, side, ModFluids.SODIUM.get());
    }
}
