/*
 * Names each cell of the two-by-two microreactor and turns it into a world position from the
 * heart's position and facing, with the upper and back flags picking the offsets.
 */
package com.pelvilor.ryzergen.machine.microreactor;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.StringRepresentable;

/**
 * Where a block sits in a formed microreactor, or {@link #NONE} while loose. The origin is the lower
 * front cell, the heart; the upper cells stand on the lower ones and the back ones behind the front.
 */
public enum MicroreactorSlot implements StringRepresentable {
    NONE(false, false),
    LOWER_FRONT(false, false),
    UPPER_FRONT(true, false),
    LOWER_BACK(false, true),
    UPPER_BACK(true, true);

    private final boolean upper;
    private final boolean back;

    MicroreactorSlot(boolean upper, boolean back) {
        this.upper = upper;
        this.back = back;
    }

    public boolean isFormed() {
        return this != NONE;
    }

    /** This slot's cell for a microreactor with its heart at {@code origin} facing {@code facing}. */
    public BlockPos fromOrigin(BlockPos origin, Direction facing) {
        // Back cells step one block opposite facing and upper ones one block up; NONE and
        // LOWER_FRONT both return origin. Example: origin (5, 10, 5) facing east gives UPPER_BACK
        // at (4, 11, 5).
        return origin.relative(facing.getOpposite(), back ? 1 : 0).above(upper ? 1 : 0);
    }

    @Override
    public String getSerializedName() {
        return name().toLowerCase(java.util.Locale.ROOT);
    }
}
