/*
 * Builds the station's design maps once, in static init: PARTS gives every hull cell its part, and
 * RESERVE lists the roof rings. FORMING is the Structure that checks PARTS and, when it marks,
 * also sets FORMED on reserve blocks ring by ring. The helpers map design cells and port sides to
 * the world through Structure.toWorld.
 */
package com.pelvilor.ryzergen.machine.fission;

import com.pelvilor.ryzergen.machine.Structure;
import com.pelvilor.ryzergen.machine.StructureBlock;
import com.pelvilor.ryzergen.registry.ModBlocks;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.UnaryOperator;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

/**
 * The fission station's geometry, in an unrotated design where x runs to the core's right, z away
 * from its front and y up. The hull is 7 x 7 and two high with the core in the middle of its front
 * bottom edge and the 5 x 5 vessel inside; on the roof the coolant reserve lies in three square rings
 * of 8, 16 and 24 blocks around a casing in the middle.
 */
public final class StationLayout {
    /** Half the hull's width. */
    private static final int HALF = 3;
    /** Depth of the roof's middle, which the reserve rings go round. */
    private static final int MIDDLE = HALF;
    /**
     * The roof's layer; the hull fills y 0 to ROOF - 1.
     */
    private static final int ROOF = 2;

    /** The ports on the hull's bottom layer, and which way each faces for a given core facing. */
    public enum Port {
        /**
         * WATER sits mid-back at (0, 0, 6) and faces away from the core's facing; FUEL is on the
         * right wall at (3, 0, 3) and OUTPUT on the left at (-3, 0, 3).
         */
        WATER(new BlockPos(0, 0, 2 * HALF), Direction::getOpposite),
        FUEL(new BlockPos(HALF, 0, MIDDLE), Direction::getClockWise),
        OUTPUT(new BlockPos(-HALF, 0, MIDDLE), Direction::getCounterClockWise);

        private final BlockPos cell;
        private final UnaryOperator<Direction> face;

        Port(BlockPos cell, UnaryOperator<Direction> face) {
            this.cell = cell;
            this.face = face;
        }
    }

    /** Every cell of the station but its reserve, the core at the origin. */
    public static final Map<BlockPos, StationPart> PARTS;
    /** The reserve rings, innermost first; a ring counts only while every ring inside it stands. */
    public static final List<Set<BlockPos>> RESERVE;

    static {
        Map<BlockPos, StationPart> parts = new LinkedHashMap<>();
        // The box from x -3 to 3, y 0 to 1 and z 0 to 6 holds 7 x 2 x 7 = 98 cells.
        for (BlockPos cell : BlockPos.betweenClosed(-HALF, 0, 0, HALF, ROOF - 1, 2 * HALF)) {
            boolean wall = Math.abs(cell.getX()) == HALF || cell.getZ() == 0 || cell.getZ() == 2 * HALF;
            // immutable() is needed because betweenClosed reuses one mutable position.
            parts.put(cell.immutable(), wall ? StationPart.CASING : StationPart.VESSEL);
        }
        parts.put(new BlockPos(0, ROOF, MIDDLE), StationPart.CASING);
        // Ports and then the core overwrite their wall cells, so they must be put after the casing
        // pass.
        for (Port port : Port.values()) parts.put(port.cell, StationPart.PORT);
        parts.put(BlockPos.ZERO, StationPart.CORE);
        PARTS = Collections.unmodifiableMap(parts);

        List<Set<BlockPos>> rings = new ArrayList<>();
        for (int ring = 1; ring <= HALF; ring++) {
            Set<BlockPos> cells = new LinkedHashSet<>();
            // Ring r is every roof cell at Chebyshev distance r from (0, ROOF, MIDDLE); ring 3
            // spans the whole 7 x 7 roof.
            for (BlockPos cell : BlockPos.betweenClosed(-ring, ROOF, MIDDLE - ring, ring, ROOF, MIDDLE + ring)) {
                if (Math.max(Math.abs(cell.getX()), Math.abs(cell.getZ() - MIDDLE)) == ring) cells.add(cell.immutable());
            }
            rings.add(Collections.unmodifiableSet(cells));
        }
        RESERVE = List.copyOf(rings);
    }

    /** Forms the station around its core, and its reserve rings from the innermost out. */
    public static final Structure FORMING = new Structure(ModBlocks.STATION_CORE, 2 * HALF, ROOF, Structure.design(PARTS, StationPart::block)) {
        @Override
        protected void mark(Level level, BlockPos core, Direction facing, Map<BlockPos, Block> cells, boolean formed) {
            // The hull is marked first, then the rings.
            super.mark(level, core, facing, cells, formed);
            // Starts as formed, so an unformed hull clears FORMED on every ring.
            boolean inner = formed;
            for (Set<BlockPos> ring : RESERVE) {
                List<BlockPos> at = ring.stream().map(cell -> toWorld(core, facing, cell)).toList();
                boolean stands = at.stream().allMatch(pos -> level.getBlockState(pos).is(ModBlocks.COOLANT_RESERVE.get()));
                // Once a ring is incomplete, inner stays false for every ring outside it. For
                // example, if rings 1 and 3 are full but ring 2 lacks a block, only ring 1 is
                // formed.
                inner &= stands;
                for (BlockPos pos : at) {
                    BlockState state = level.getBlockState(pos);
                    // Only reserve blocks are set; any other block in a broken ring is left alone.
                    if (state.is(ModBlocks.COOLANT_RESERVE.get())) set(level, pos, state.setValue(StructureBlock.FORMED, inner));
                }
            }
        }
    };

    private StationLayout() {}

    /** Design cell -> world, for a core at {@code core} facing {@code facing}. */
    public static BlockPos toWorld(BlockPos core, Direction facing, BlockPos cell) {
        return Structure.toWorld(core, facing, cell);
    }

    /** The port block itself. */
    public static BlockPos portPos(BlockPos core, Direction facing, Port port) {
        return toWorld(core, facing, port.cell);
    }

    /** The side of the port block that pipes and tanks meet. */
    public static Direction portFace(Direction facing, Port port) {
        return port.face.apply(facing);
    }
}
