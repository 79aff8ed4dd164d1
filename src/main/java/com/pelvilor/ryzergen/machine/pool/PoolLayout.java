/*
 * Maps the pool's design cells to parts and world positions, and builds the two expected-block
 * maps, plain and mirrored, that FORMING checks. The cell method numbers the cells, and partAt
 * classifies each one relative to the anchor the controller takes. toWorld then shifts the cells
 * so the anchor lands on the controller's position before Structure.toWorld applies the facing.
 */
package com.pelvilor.ryzergen.machine.pool;

import com.pelvilor.ryzergen.machine.Structure;
import com.pelvilor.ryzergen.registry.ModBlocks;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.Block;

/**
 * The cooling pool's geometry: a basin {@link #LENGTH} long, 3 deep and 3 high round two layers of
 * fuel racks, in an unrotated design where x runs to the controller's right, z away from its front
 * and y up. The controller stands at a front bottom corner: the left one, or the right one when the
 * pool is {@code mirrored}.
 */
public final class PoolLayout {
    public static final int LENGTH = 5;
    public static final int SIZE = 3;
    /** 45 cells; indices run 1..45. */
    public static final int CELLS = LENGTH * SIZE * SIZE;

    /** Forms the pool either way round, whichever stands. */
    public static final Structure FORMING = new Structure(ModBlocks.POOL_CONTROLLER, LENGTH - 1, SIZE - 1,
            (controller, facing) -> cells(controller, facing, false), (controller, facing) -> cells(controller, facing, true));

    private PoolLayout() {}

    /** The controller's cell. */
    public static BlockPos anchor(boolean mirrored) {
        // Mirrored puts the controller at x 4, the other bottom front corner.
        return new BlockPos(mirrored ? LENGTH - 1 : 0, 0, 0);
    }

    /** Cell {@code 1..CELLS}: x runs fastest, then z, then y. */
    public static BlockPos cell(int index) {
        int i = index - 1;
        // Example: index 7 gives i 6, so x 1, y 0, z 1. Index 45 gives (4, 2, 2), the far top
        // corner.
        return new BlockPos(i % LENGTH, i / (LENGTH * SIZE), (i / LENGTH) % SIZE);
    }

    /** Racks fill the middle row above the floor; walls and floor are the rest. */
    public static PoolPart partAt(BlockPos cell, boolean mirrored) {
        if (cell.equals(anchor(mirrored))) return PoolPart.CONTROLLER;
        // Racks sit at x 1 to 3, z 1, y 1 and 2, which makes six cells over both layers. The
        // anchor test comes first because the controller's corner would otherwise classify as
        // WALL.
        boolean inside = cell.getY() > 0 && cell.getZ() == 1 && cell.getX() > 0 && cell.getX() < LENGTH - 1;
        return inside ? PoolPart.RACK : PoolPart.WALL;
    }

    /** Design cell -> world, with the controller at {@code anchor} facing {@code facing}. */
    public static BlockPos toWorld(BlockPos controller, BlockPos anchor, Direction facing, BlockPos cell) {
        // Subtracting anchor makes the controller's design cell the origin, so one design serves
        // both mirrorings.
        return Structure.toWorld(controller, facing, cell.subtract(anchor));
    }

    private static Map<BlockPos, Block> cells(BlockPos controller, Direction facing, boolean mirrored) {
        Map<BlockPos, Block> cells = new LinkedHashMap<>();
        // Indices start at 1 to match what cell expects.
        for (int index = 1; index <= CELLS; index++) {
            BlockPos cell = cell(index);
            cells.put(toWorld(controller, anchor(mirrored), facing, cell), partAt(cell, mirrored).block());
        }
        return cells;
    }
}
