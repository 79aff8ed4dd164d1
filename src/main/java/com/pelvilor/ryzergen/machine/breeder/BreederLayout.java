/*
 * Holds the breeder's design as a map from unrotated cell offsets to parts, built once in a static
 * block. Cell offsets become world positions through Structure.toWorld from the core's position
 * and facing. FORMING wraps that design for the shared structure logic, and the port helpers find
 * the sodium port's position and the side it faces.
 */
package com.pelvilor.ryzergen.machine.breeder;

import com.pelvilor.ryzergen.machine.Structure;
import com.pelvilor.ryzergen.registry.ModBlocks;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;

/**
 * The breeder's geometry: a 3 x 3 x 3 casing round a blanket, in an unrotated design where x runs to
 * the core's right, z away from its front and y up, with the core in the middle of the front bottom
 * edge and the sodium port opposite it at the back.
 */
public final class BreederLayout {
    public enum Port {
        /**
         * Cell (0, 0, 2) is the centre column of the bottom layer in the back row, straight across
         * the casing from the core.
         */
        SODIUM(new BlockPos(0, 0, 2));

        private final BlockPos cell;

        Port(BlockPos cell) {
            this.cell = cell;
        }
    }

    /** Every cell, the core at the origin. */
    public static final Map<BlockPos, BreederPart> PARTS;

    static {
        Map<BlockPos, BreederPart> parts = new LinkedHashMap<>();
        // Fills the whole box, x from -1 to 1, y from 0 to 2 and z from 0 to 2, with casing. The
        // later puts overwrite the blanket, port and core cells, and each keeps its first place in
        // the iteration order.
        for (BlockPos cell : BlockPos.betweenClosed(-1, 0, 0, 1, 2, 2)) parts.put(cell.immutable(), BreederPart.CASING);
        parts.put(new BlockPos(0, 1, 1), BreederPart.BLANKET);
        parts.put(Port.SODIUM.cell, BreederPart.PORT);
        // The core at the origin replaces the casing put there by the loop.
        parts.put(BlockPos.ZERO, BreederPart.CORE);
        PARTS = Collections.unmodifiableMap(parts);
    }

    public static final Structure FORMING = new Structure(ModBlocks.BREEDER_CORE, 2, 2, Structure.design(PARTS, BreederPart::block));

    private BreederLayout() {}

    public static BlockPos toWorld(BlockPos core, Direction facing, BlockPos cell) {
        return Structure.toWorld(core, facing, cell);
    }

    public static BlockPos portPos(BlockPos core, Direction facing, Port port) {
        // Rotates the port's unrotated cell by the facing and offsets it from the core.
        return toWorld(core, facing, port.cell);
    }

    /** Every port faces out of the back. */
    public static Direction portFace(Direction facing, Port port) {
        // Returns the opposite of the core's facing for every port, the back of the breeder.
        return facing.getOpposite();
    }
}
