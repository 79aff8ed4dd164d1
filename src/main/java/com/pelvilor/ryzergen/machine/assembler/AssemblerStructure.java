/*
 * Forms, breaks apart and lights the assembler on the server. Each operation loops over cells
 * 1..CELLS and maps every cell to world space with AssemblerLayout.toWorld from the controller's
 * position and facing. tryForm runs when a part is placed and breakApart when a formed part is
 * removed, both called from AssemblerPartBlock, while setWorking is called with the controller's
 * position. The formed state lives only in each part's block state, which is why breakApart
 * rebuilds the controller's position from the removed part's own cell and facing.
 */
package com.pelvilor.ryzergen.machine.assembler;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Forms the assembler when its last part goes in, breaks it apart when a part comes out, and lights
 * its parts while it works. A formed part is told apart from a loose one, and from a neighbouring
 * assembler's, by its cell index and facing (see {@link AssemblerPartBlock}).
 */
public final class AssemblerStructure {
    /**
     * Holds static helpers only and is never instantiated.
     */
    private AssemblerStructure() {
    }

    /** Forms the first complete, unformed controller whose structure the placed block can be part of. */
    static void tryForm(ServerLevel level, BlockPos placed) {
        // The controller sits in the bottom layer, so it is at most two blocks away across and two below.
        for (BlockPos candidate : BlockPos.betweenClosed(placed.offset(-2, -2, -2), placed.offset(2, 0, 2))) {
            // Candidates are scanned in betweenClosed order and the first complete one forms, so
            // that order decides which controller wins when one part could complete two
            // structures.
            BlockState state = level.getBlockState(candidate);
            if (state.getBlock() instanceof AssemblerControllerBlock && !AssemblerPartBlock.isFormed(state)
                    && isComplete(level, candidate.immutable(), state.getValue(AssemblerPartBlock.FACING))) {
                form(level, candidate.immutable(), state.getValue(AssemblerPartBlock.FACING));
                // At most one structure forms per placement.
                return;
            }
        }
    }

    /** Every cell but the controller holds its loose part. */
    private static boolean isComplete(ServerLevel level, BlockPos controller, Direction facing) {
        // The controller's own cell is skipped by the part check. Every other cell must hold its
        // layout's block, still loose with CELL 0.
        for (int i = 1; i <= AssemblerLayout.CELLS; i++) {
            BlockPos cell = AssemblerLayout.cell(i);
            AssemblerPart part = AssemblerLayout.partAt(cell);
            BlockState state = level.getBlockState(AssemblerLayout.toWorld(controller, facing, cell));
            // A part already formed into a neighbouring assembler fails this check, so two
            // structures never share a part.
            if (part != AssemblerPart.CONTROLLER && (!state.is(part.block()) || AssemblerPartBlock.isFormed(state))) {
                return false;
            }
        }
        return true;
    }

    private static void form(ServerLevel level, BlockPos controller, Direction facing) {
        // Spare parts are no use to a formed assembler: they drop in front of it.
        if (level.getBlockEntity(controller) instanceof AssemblerBlockEntity assembler) {
            // Spare parts drop one block in front of the controller before any state changes.
            assembler.dropParts(level, controller.relative(facing));
        }
        for (int i = 1; i <= AssemblerLayout.CELLS; i++) {
            BlockPos at = AssemblerLayout.toWorld(controller, facing, AssemblerLayout.cell(i));
            // Flag 3 lets neighbours (pipes, cables) see the ports appear.
            level.setBlock(at, level.getBlockState(at).setValue(AssemblerPartBlock.FACING, facing)
                    .setValue(AssemblerPartBlock.CELL, i).setValue(AssemblerPartBlock.WORKING, false), Block.UPDATE_ALL);
            // Cached capability lookups at this position are dropped, so the ports the cell now
            // exposes are looked up again.
            level.invalidateCapabilities(at);
        }
        level.playSound(null, controller, SoundEvents.ANVIL_PLACE, SoundSource.BLOCKS, 0.6f, 1.2f);
    }

    /** A formed part came out: every other part of its structure goes back to loose. */
    static void breakApart(ServerLevel level, BlockPos removed, BlockState was) {
        Direction facing = was.getValue(AssemblerPartBlock.FACING);
        // This is the same calculation as AssemblerPartBlock.controller. The removed part's
        // position, facing and layout offset lead back to the controller.
        BlockPos controller = AssemblerLayout.controllerFrom(removed, facing,
                AssemblerLayout.cell(was.getValue(AssemblerPartBlock.CELL)));
        for (int i = 1; i <= AssemblerLayout.CELLS; i++) {
            BlockPos at = AssemblerLayout.toWorld(controller, facing, AssemblerLayout.cell(i));
            BlockState state = level.getBlockState(at);
            // The removed position is skipped because it is being replaced. isCell leaves alone
            // any cell that holds something else or belongs to another assembler.
            if (!at.equals(removed) && isCell(state, i, facing)) {
                // This is a same-block state change, which AssemblerPartBlock.onRemove and onPlace
                // both ignore, so unforming does not call breakApart or tryForm again.
                level.setBlock(at, state.setValue(AssemblerPartBlock.CELL, 0)
                        .setValue(AssemblerPartBlock.WORKING, false), Block.UPDATE_ALL);
                level.invalidateCapabilities(at);
            }
        }
        // A cycle under way gives its items back, as the assembler cannot finish it unformed.
        if (level.getBlockEntity(controller) instanceof AssemblerBlockEntity assembler && assembler.active() >= 0) {
            assembler.abandonCycle();
        }
        level.playSound(null, controller, SoundEvents.IRON_DOOR_OPEN, SoundSource.BLOCKS, 0.8f, 0.7f);
    }

    /** Lights or darkens every part of the structure, writing only the parts that change. */
    public static void setWorking(ServerLevel level, BlockPos controller, Direction facing, boolean working) {
        for (int i = 1; i <= AssemblerLayout.CELLS; i++) {
            BlockPos at = AssemblerLayout.toWorld(controller, facing, AssemblerLayout.cell(i));
            BlockState state = level.getBlockState(at);
            // Parts already in the wanted state are skipped, so they cost no block update.
            if (isCell(state, i, facing) && state.getValue(AssemblerPartBlock.WORKING) != working) {
                // UPDATE_CLIENTS only, since the flag is visual: clients redraw and neighbours get
                // no update.
                level.setBlock(at, state.setValue(AssemblerPartBlock.WORKING, working), Block.UPDATE_CLIENTS);
            }
        }
    }

    /** Whether the state is the formed part for cell {@code i} of a structure with this facing. */
    private static boolean isCell(BlockState state, int i, Direction facing) {
        // Block, index and facing are checked together, which tells this structure's part apart
        // from a loose part or another assembler's part sitting in the same spot.
        return state.getBlock() instanceof AssemblerPartBlock && state.getValue(AssemblerPartBlock.CELL) == i
                && state.getValue(AssemblerPartBlock.FACING) == facing;
    }
}
