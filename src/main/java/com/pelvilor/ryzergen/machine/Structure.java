/*
 * Checks and flags multiblock structures. Each core faces a direction, and each shape maps the
 * core's position and facing to the block every cell must hold. StructureBlock calls changed
 * whenever a cell or core is placed or removed. changed loosens a removed core's cells, then scans
 * the box a core could lie in; for each core found it sets FORMED on the first shape that fully
 * stands and clears it on the rest. Cells are flipped with set, which skips neighbour updates, and
 * changed ignores same-block state changes, so flipping FORMED starts no new check.
 */
package com.pelvilor.ryzergen.machine;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;

/**
 * A structure of fixed shape around a core block that faces the way the structure does. Whenever one
 * of its blocks comes or goes, every core within reach is checked again, so the structure forms the
 * moment its last cell stands, whatever order it was built in, and unforms when a cell goes.
 */
public class Structure {
    /** The blocks the cells must hold for a core at {@code core} facing {@code facing}, the core's own cell included. */
    @FunctionalInterface
    public interface Cells {
        Map<BlockPos, Block> at(BlockPos core, Direction facing);
    }

    /**
     * Looked up through get on every check.
     */
    private final Supplier<? extends Block> core;
    private final int reach;
    private final int height;
    private final List<Cells> shapes;

    /**
     * @param reach  how far a cell may lie from its core across
     * @param height how far a cell may lie above its core
     * @param shapes the ways the structure may be built round its core; the first that stands forms
     */
    public Structure(Supplier<? extends Block> core, int reach, int height, Cells... shapes) {
        this.core = core;
        this.reach = reach;
        this.height = height;
        // Order matters: the first listed shape that stands wins over later ones.
        this.shapes = List.of(shapes);
    }

    /** Design cell -> world for a core at {@code core} facing {@code facing}: x to its right, z away from its front, y up. */
    public static BlockPos toWorld(BlockPos core, Direction facing, BlockPos cell) {
        // Example facing north: clockwise is east and the opposite is south, so design cell (1, 2,
        // 3) lands 1 east, 3 south and 2 above the core.
        return core.relative(facing.getClockWise(), cell.getX()).relative(facing.getOpposite(), cell.getZ()).above(cell.getY());
    }

    /** The cells of a fixed design that maps each design cell, the core's at the origin, to its part. */
    public static <P> Cells design(Map<BlockPos, P> parts, Function<P, Block> block) {
        return (core, facing) -> {
            // A LinkedHashMap keeps the cells in the order parts gives them.
            Map<BlockPos, Block> cells = new LinkedHashMap<>();
            // block maps each part to its block on every call, so a core's cells are worked out
            // afresh at each check.
            parts.forEach((cell, part) -> cells.put(toWorld(core, facing, cell), block.apply(part)));
            return cells;
        };
    }

    /** A block of this structure was placed or broken at {@code pos} (state changes of one block are not). */
    public void changed(Level level, BlockPos pos, BlockState old, BlockState now) {
        // State changes within one block return here, FORMED flips made by mark among them;
        // without this, marking each cell would run the whole check again.
        if (level.isClientSide || old.is(now.getBlock())) return;
        if (old.is(core.get())) {
            // A removed core no longer stands, so the scan below cannot find it; its cells are
            // loosened here using the facing it had.
            Direction facing = old.getValue(BlockStateProperties.HORIZONTAL_FACING);
            for (Cells shape : shapes) mark(level, pos, facing, shape.at(pos, facing), false);
        }
        // The box reaches out in x and z and from height below up to level with pos, as a core
        // sits at or below its cells. Example: reach 2 and height 3 scan 5 * 4 * 5 = 100
        // positions.
        for (BlockPos at : BlockPos.betweenClosed(pos.offset(-reach, -height, -reach), pos.offset(reach, 0, reach))) {
            BlockState state = level.getBlockState(at);
            if (!state.is(core.get())) continue;
            // betweenClosed reuses one mutable position, so it is copied before the lambda
            // captures it.
            BlockPos corePos = at.immutable();
            Direction facing = state.getValue(BlockStateProperties.HORIZONTAL_FACING);
            List<Map<BlockPos, Block>> all = shapes.stream().map(shape -> shape.at(corePos, facing)).toList();
            // null when no shape stands; then every shape's cells are loosened.
            Map<BlockPos, Block> standing = all.stream().filter(cells -> stands(level, cells)).findFirst().orElse(null);
            // The loose shapes first, so the cells the standing one shares with them end up formed.
            for (Map<BlockPos, Block> cells : all) if (cells != standing) mark(level, corePos, facing, cells, false);
            if (standing != null) mark(level, corePos, facing, standing, true);
        }
    }

    /** Puts each cell that holds its block into its formed or loose state. */
    protected void mark(Level level, BlockPos core, Direction facing, Map<BlockPos, Block> cells, boolean formed) {
        for (Map.Entry<BlockPos, Block> e : cells.entrySet()) {
            BlockState state = level.getBlockState(e.getKey());
            // Cells that lack their block or have no FORMED property are left alone.
            if (state.is(e.getValue()) && state.hasProperty(StructureBlock.FORMED)) {
                set(level, e.getKey(), state.setValue(StructureBlock.FORMED, formed));
            }
        }
    }

    /**
     * Sets a cell's state without telling the neighbours, which would only check the structure again;
     * a state change keeps capability caches, so they are told that its ports may have come or gone.
     */
    protected static void set(Level level, BlockPos pos, BlockState state) {
        // UPDATE_CLIENTS sends the change to clients without neighbour updates.
        level.setBlock(pos, state, Block.UPDATE_CLIENTS);
        level.invalidateCapabilities(pos);
    }

    /** Whether every cell holds its block. */
    private static boolean stands(Level level, Map<BlockPos, Block> cells) {
        // Only the block is tested, not its state, so a cell counts whatever its FORMED value.
        return cells.entrySet().stream().allMatch(e -> level.getBlockState(e.getKey()).is(e.getValue()));
    }
}
