/*
 * Turns a controller and the drill frame blocks laid out around it into one formed structure, and
 * reverts it again. tryForm looks for an unformed controller near a placed block; when isComplete
 * finds unformed frame in every other layout cell, form stamps each cell's index and facing into
 * its block state. When a part is removed, breakApart resets CELL to 0 on the rest. The static
 * busy flag is set while form or breakApart rewrites blocks, so any tryForm or breakApart call
 * made during those writes returns at once. setLit toggles LIT on the lit cells, and refreshPorts
 * makes neighbours of the port cells re-read them.
 */
package com.pelvilor.ryzergen.machine.drill;

import com.pelvilor.ryzergen.registry.ModBlocks;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

public final class MegaDrillStructure {
    /**
     * Because the flag is static, one flag covers every level at once.
     */
    private static boolean busy;

    private MegaDrillStructure() {
    }

    static void tryForm(ServerLevel level, BlockPos placed) {
        if (busy) {
            return;
        }
        // Every controller within range of what was just placed may be waiting on it.
        int reach = 9;
        for (BlockPos candidate : BlockPos.betweenClosed(
                placed.offset(-reach, -12, -reach), placed.offset(reach, 0, reach))) {
            BlockState state = level.getBlockState(candidate);
            if (!(state.getBlock() instanceof MegaDrillControllerBlock) || MegaDrillPartBlock.isFormed(state)) {
                continue;
            }
            // betweenClosed reuses one mutable position, so it is copied before being kept.
            BlockPos controller = candidate.immutable();
            if (isComplete(level, controller, state.getValue(MegaDrillPartBlock.FACING))) {
                form(level, controller, state.getValue(MegaDrillPartBlock.FACING));
                // Stops at the first formation, so one placement forms at most one structure.
                return;
            }
        }
    }

    /** Every cell except the controller must be unformed drill frame. */
    static boolean isComplete(ServerLevel level, BlockPos controller, Direction facing) {
        // The controller cell is skipped because tryForm checks it first. A single missing,
        // foreign or already formed block rejects the whole layout.
        for (MegaDrillLayout.Cell cell : MegaDrillLayout.CELL_LIST) {
            if (cell.pos().equals(MegaDrillLayout.CONTROLLER)) {
                continue;
            }
            BlockPos world = MegaDrillLayout.toWorld(controller, facing, cell.pos());
            BlockState state = level.getBlockState(world);
            boolean part = state.is(ModBlocks.DRILL_FRAME.get()) && !MegaDrillPartBlock.isFormed(state);
            if (!part) {
                return false;
            }
        }
        return true;
    }

    private static void form(ServerLevel level, BlockPos controller, Direction facing) {
        // busy is set before the first write, so tryForm or breakApart reached during these writes
        // returns immediately.
        busy = true;
        try {
            // dropParts runs before any cell is rewritten, at the block in front of the
            // controller.
            if (level.getBlockEntity(controller) instanceof MegaDrillBlockEntity drill) {
                drill.dropParts(level, controller.relative(facing));
            }
            for (int i = 1; i <= MegaDrillLayout.CELLS; i++) {
                BlockPos world = MegaDrillLayout.toWorld(controller, facing,
                        MegaDrillLayout.cell(i).pos());
                // Only properties change on the block already there, and LIT always starts false.
                BlockState state = level.getBlockState(world)
                        .setValue(MegaDrillPartBlock.FACING, facing)
                        .setValue(MegaDrillPartBlock.CELL, i)
                        .setValue(MegaDrillPartBlock.LIT, false);
                // UPDATE_CLIENTS syncs clients without neighbour updates; refreshPorts does those
                // for the port cells once every cell is set.
                level.setBlock(world, state, Block.UPDATE_CLIENTS);
            }
            refreshPorts(level, controller, facing);
        } finally {
            // finally clears busy even if a write throws, since a flag left set would block every
            // later formation and break.
            busy = false;
        }
        // The effects play at the centre of layout position (4, 5, 4), after busy is cleared.
        Vec3 centre = Vec3.atCenterOf(MegaDrillLayout.toWorld(
                controller, facing, new BlockPos(4, 5, 4)));
        level.playSound(null, centre.x, centre.y, centre.z, SoundEvents.ANVIL_PLACE,
                SoundSource.BLOCKS, 1f, 0.7f);
        level.playSound(null, centre.x, centre.y, centre.z, SoundEvents.BEACON_ACTIVATE,
                SoundSource.BLOCKS, 1f, 0.9f);
        level.sendParticles(ParticleTypes.ELECTRIC_SPARK, centre.x, centre.y, centre.z,
                80, 2.5, 4.0, 2.5, 0.05);
    }

    /** Any part came out: every other part of this structure goes back to unformed frame. */
    static void breakApart(ServerLevel level, BlockPos removed, BlockState was) {
        if (busy) {
            return;
        }
        Direction facing = was.getValue(MegaDrillPartBlock.FACING);
        // The controller is worked out backwards from the removed block's own CELL index and
        // facing.
        BlockPos controller = MegaDrillLayout.controllerFrom(removed, facing,
                MegaDrillLayout.cell(was.getValue(MegaDrillPartBlock.CELL)).pos());
        busy = true;
        try {
            for (int i = 1; i <= MegaDrillLayout.CELLS; i++) {
                BlockPos world = MegaDrillLayout.toWorld(controller, facing,
                        MegaDrillLayout.cell(i).pos());
                BlockState state = level.getBlockState(world);
                // A cell counts only if it is a drill part carrying this structure's index and
                // facing, so blocks of another structure and foreign blocks are left untouched.
                boolean mine = state.getBlock() instanceof MegaDrillPartBlock
                        && state.getValue(MegaDrillPartBlock.CELL) == i
                        && state.getValue(MegaDrillPartBlock.FACING) == facing;
                // The removed position is skipped; the other parts go back to CELL 0 and unlit.
                if (mine && !world.equals(removed)) {
                    level.setBlock(world, state.setValue(MegaDrillPartBlock.CELL, 0)
                            .setValue(MegaDrillPartBlock.LIT, false), Block.UPDATE_CLIENTS);
                }
            }
            refreshPorts(level, controller, facing);
        } finally {
            busy = false;
        }
        // The controller entity is told only after the blocks revert and busy is cleared; the
        // instanceof check skips this when no drill entity is present.
        if (level.getBlockEntity(controller) instanceof MegaDrillBlockEntity drill) {
            drill.brokenApart();
        }
        level.playSound(null, controller.above(2), SoundEvents.IRON_DOOR_OPEN,
                SoundSource.BLOCKS, 1f, 0.6f);
    }

    static void setLit(ServerLevel level, BlockPos controller, Direction facing, boolean lit) {
        // Only cells flagged lit in the layout are touched, and only when they hold their index
        // and differ from lit, which avoids redundant block updates.
        for (int i = 1; i <= MegaDrillLayout.CELLS; i++) {
            MegaDrillLayout.Cell cell = MegaDrillLayout.cell(i);
            if (!cell.lit()) {
                continue;
            }
            BlockPos world = MegaDrillLayout.toWorld(controller, facing, cell.pos());
            BlockState state = level.getBlockState(world);
            if (state.getBlock() instanceof MegaDrillPartBlock
                    && state.getValue(MegaDrillPartBlock.CELL) == i
                    && state.getValue(MegaDrillPartBlock.LIT) != lit) {
                level.setBlock(world, state.setValue(MegaDrillPartBlock.LIT, lit),
                        Block.UPDATE_CLIENTS);
            }
        }
    }

    /** Lets the neighbours of each port cell see its changed capabilities and shape. */
    private static void refreshPorts(ServerLevel level, BlockPos controller, Direction facing) {
        // For each port, cached capabilities are dropped, neighbour shapes updated and neighbours
        // notified, so attached blocks see the port's new state.
        for (MegaDrillLayout.Port port : MegaDrillLayout.Port.values()) {
            BlockPos world = MegaDrillLayout.toWorld(controller, facing, port.cell());
            level.invalidateCapabilities(world);
            BlockState state = level.getBlockState(world);
            state.updateNeighbourShapes(level, world, Block.UPDATE_ALL);
            level.updateNeighborsAt(world, state.getBlock());
        }
    }
}
