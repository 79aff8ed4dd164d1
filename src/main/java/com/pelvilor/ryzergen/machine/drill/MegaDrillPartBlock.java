/*
 * Block shared by every hull cell of the mega drill, with the facing, the cell index and a lit
 * flag in its state. On the server, placing one calls MegaDrillStructure.tryForm, and removing a
 * formed one calls breakApart. A formed cell finds its controller and its collision shape through
 * MegaDrillLayout from its own position, index and facing, so nothing links it to the controller
 * directly.
 */
package com.pelvilor.ryzergen.machine.drill;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.Nullable;

/**
 * A cell of the mega drill's hull (DRILL_FRAME is one, the controller another). Unformed it is a
 * plain block with CELL 0; once MegaDrillStructure forms the hull, each cell knows its index and
 * the controller's facing, which is all it needs to find its controller and its shape.
 */
public class MegaDrillPartBlock extends Block {
    /**
     * Holds the controller's facing on a formed cell. On the controller itself, it is the facing
     * chosen at placement.
     */
    public static final DirectionProperty FACING = BlockStateProperties.HORIZONTAL_FACING;
    /** 1-based index into MegaDrillLayout.CELL_LIST; 0 while unformed. */
    public static final IntegerProperty CELL = IntegerProperty.create("cell", 0, MegaDrillLayout.CELLS);
    /** Set on the ground cells while the drill works. */
    public static final BooleanProperty LIT = BooleanProperty.create("lit");

    public MegaDrillPartBlock(Properties properties) {
        super(properties);
        // Every part starts loose, facing north and unlit.
        registerDefaultState(defaultBlockState().setValue(FACING, Direction.NORTH).setValue(CELL, 0).setValue(LIT, false));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        // All three must be declared here, or the setValue calls above would throw.
        builder.add(FACING, CELL, LIT);
    }

    public static boolean isFormed(BlockState state) {
        // The block check comes first, because a state without CELL would throw on getValue.
        return state.getBlock() instanceof MegaDrillPartBlock && state.getValue(CELL) > 0;
    }

    /** The controller a formed cell belongs to, worked out from its own cell index and facing. */
    @Nullable
    public static MegaDrillBlockEntity controller(Level level, BlockPos pos, BlockState state) {
        if (!isFormed(state)) {
            return null;
        }
        // The cell's index gives its layout offset, cell(i).pos(), which is rotated by the facing
        // and walked back to the controller's position.
        BlockPos at = MegaDrillLayout.controllerFrom(pos, state.getValue(FACING),
                MegaDrillLayout.cell(state.getValue(CELL)).pos());
        // Null when no MegaDrillBlockEntity stands at the computed spot.
        return level.getBlockEntity(at) instanceof MegaDrillBlockEntity drill ? drill : null;
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // A loose part is a full cube. A formed one takes its cell's share of the hull's shape.
        return isFormed(state) ? MegaDrillLayout.shape(state.getValue(CELL), state.getValue(FACING)) : Shapes.block();
    }

    /** A new part may complete a hull waiting for it. */
    @Override
    protected void onPlace(BlockState state, Level level, BlockPos pos, BlockState old, boolean moved) {
        // Skipped when old is this same block, so a state change from forming or lighting does not
        // start another forming attempt.
        if (level instanceof ServerLevel server && !old.is(this)) {
            MegaDrillStructure.tryForm(server, pos);
        }
    }

    /** A formed part leaving takes the whole hull back to loose frame. */
    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState replacement, boolean moved) {
        // Skipped for same-block replacements, which are state changes from forming, unforming or
        // lighting, so they never trigger another break.
        if (level instanceof ServerLevel server && !replacement.is(this) && isFormed(state)) {
            MegaDrillStructure.breakApart(server, pos, state);
        }
        // The base removal runs in every case.
        super.onRemove(state, level, pos, replacement, moved);
    }
}
