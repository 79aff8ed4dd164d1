/*
 * Maps the battery's 72 cells to design coordinates, tells which part each cell needs, and turns a
 * design cell into a world position relative to the controller.
 */
package com.pelvilor.ryzergen.battery.container;

import com.pelvilor.ryzergen.machine.Structure;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;

/**
 * The container battery's geometry: a solid box {@link #LENGTH} long, 3 deep and 3 high, in an
 * unrotated north-facing design where x runs to the controller's right and z away from its front.
 * The controller stands at a front bottom corner: the left one, or the right one when the layout is
 * {@code mirrored}.
 */
public final class ContainerLayout {
    public static final int LENGTH = 8;
    public static final int SIZE = 3;
    /** 72 cells; indices run 1..72. */
    public static final int CELLS = LENGTH * SIZE * SIZE;

    private ContainerLayout() {}

    /** The controller's cell. */
    public static BlockPos anchor(boolean mirrored) {
        return new BlockPos(mirrored ? LENGTH - 1 : 0, 0, 0);
    }

    /** Cell {@code 1..CELLS}: x runs fastest, then z, then y. */
    public static BlockPos cell(int index) {
        int i = index - 1;
        // For example, index 1 gives (0,0,0), index 9 gives (0,0,1), index 25 gives (0,1,0) and
        // index 72 gives (7,2,2).
        return new BlockPos(i % LENGTH, i / (LENGTH * SIZE), (i / LENGTH) % SIZE);
    }

    /** The thermal unit sits in the middle of the end opposite the controller. */
    public static ContainerPart partAt(BlockPos cell, boolean mirrored) {
        if (cell.equals(anchor(mirrored))) return ContainerPart.CONTROLLER;
        // Unmirrored, the thermal unit is at (7,1,1); mirrored, it is at (0,1,1).
        return cell.equals(new BlockPos(mirrored ? 0 : LENGTH - 1, 1, 1)) ? ContainerPart.THERMAL : ContainerPart.FRAME;
    }

    /** Design cell -> world, with the controller at {@code anchor} facing {@code facing}. */
    public static BlockPos toWorld(BlockPos controller, BlockPos anchor, Direction facing, BlockPos cell) {
        // Subtracting the anchor makes the controller the origin before Structure.toWorld applies
        // the facing.
        return Structure.toWorld(controller, facing, cell.subtract(anchor));
    }
}
