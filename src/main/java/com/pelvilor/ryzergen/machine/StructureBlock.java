/*
 * A block that is part of a Structure: it carries a FORMED flag, starts loose, and reports its
 * placement and removal so the structure can check itself again. Faced adds the horizontal facing
 * that Structure reads from cores, and sets it on placement to face the placer.
 */
package com.pelvilor.ryzergen.machine;

import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.DirectionProperty;

/** A cell of a {@link Structure}: {@link #FORMED} while the structure around it stands. */
public class StructureBlock extends Block {
    public static final BooleanProperty FORMED = BooleanProperty.create("formed");

    /**
     * Read through get on every placement and removal.
     */
    private final Supplier<Structure> structure;

    public StructureBlock(Properties properties, Supplier<Structure> structure) {
        super(properties);
        this.structure = structure;
        // Every cell is placed loose; only Structure.changed sets FORMED true.
        registerDefaultState(defaultBlockState().setValue(FORMED, false));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FORMED);
    }

    @Override
    protected void onPlace(BlockState state, Level level, BlockPos pos, BlockState old, boolean moved) {
        // Old state first, then new, so a state change within the same block is ignored by
        // changed.
        structure.get().changed(level, pos, old, state);
    }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState replacement, boolean moved) {
        // The parent runs first; the structure then gets this state as old and the replacement as
        // new, so breaking a core loosens its cells.
        super.onRemove(state, level, pos, replacement, moved);
        structure.get().changed(level, pos, state, replacement);
    }

    /** A cell that faces the way its structure does: the core, placed facing the one who places it. */
    public static class Faced extends StructureBlock {
        /**
         * The same property Structure reads from cores, so a Faced core's facing is the one
         * changed uses.
         */
        public static final DirectionProperty FACING = BlockStateProperties.HORIZONTAL_FACING;

        public Faced(Properties properties, Supplier<Structure> structure) {
            super(properties, structure);
        }

        @Override
        protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
            super.createBlockStateDefinition(builder);
            builder.add(FACING);
        }

        @Override
        public BlockState getStateForPlacement(BlockPlaceContext context) {
            // The opposite of the placer's horizontal direction, so the front faces the placer and
            // design cells with positive z lie behind it.
            return defaultBlockState().setValue(FACING, context.getHorizontalDirection().getOpposite());
        }
    }
}
