/*
 * Shared block class for the microreactor's heart, coolant jacket and machine units. Placing or
 * removing any of these blocks hands the old and new states to the shared FORMING structure, which
 * compares the world against the layout that cells builds. Its mark override then writes each slot
 * and the heart's facing into every expected block it finds in place. When formed is false, it
 * resets SLOT to NONE instead.
 */
package com.pelvilor.ryzergen.machine.microreactor;

import com.pelvilor.ryzergen.machine.Structure;
import com.pelvilor.ryzergen.registry.ModBlocks;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.block.state.properties.EnumProperty;

/**
 * A block of the microreactor: the heart, the coolant jacket on it, or a machine unit behind them.
 * The four form together: each takes its {@link #SLOT} and the heart's facing.
 */
public class MicroreactorPartBlock extends Block {
    /**
     * Serialized through MicroreactorSlot.getSerializedName, so states read slot=none,
     * slot=lower_front and so on.
     */
    public static final EnumProperty<MicroreactorSlot> SLOT = EnumProperty.create("slot", MicroreactorSlot.class);
    public static final DirectionProperty FACING = BlockStateProperties.HORIZONTAL_FACING;

    /** The block each slot holds, for a heart at {@code core} facing {@code facing}. */
    private static Map<BlockPos, Block> cells(BlockPos core, Direction facing) {
        // Insertion order is heart, jacket, then the two back units. For a heart at (0, 64, 0)
        // facing north, the back cells lie to the south: the jacket is at (0, 65, 0) and the units
        // are at (0, 64, 1) and (0, 65, 1).
        Map<BlockPos, Block> cells = new LinkedHashMap<>();
        cells.put(MicroreactorSlot.LOWER_FRONT.fromOrigin(core, facing), ModBlocks.REACTOR_HEART.get());
        cells.put(MicroreactorSlot.UPPER_FRONT.fromOrigin(core, facing), ModBlocks.COOLANT_JACKET.get());
        cells.put(MicroreactorSlot.LOWER_BACK.fromOrigin(core, facing), ModBlocks.REACTOR_MACHINE_UNIT.get());
        cells.put(MicroreactorSlot.UPPER_BACK.fromOrigin(core, facing), ModBlocks.REACTOR_MACHINE_UNIT.get());
        return cells;
    }

    static final Structure FORMING = new Structure(ModBlocks.REACTOR_HEART, 1, 1, MicroreactorPartBlock::cells) {
        @Override
        protected void mark(Level level, BlockPos core, Direction facing, Map<BlockPos, Block> cells, boolean formed) {
            for (MicroreactorSlot slot : MicroreactorSlot.values()) {
                BlockPos pos = slot.fromOrigin(core, facing);
                BlockState state = level.getBlockState(pos);
                // NONE has no offsets, so its position is the heart's own; the isFormed check
                // skips it. The is check leaves any cell that holds the wrong block untouched.
                if (slot.isFormed() && state.is(cells.get(pos))) {
                    set(level, pos, state.setValue(SLOT, formed ? slot : MicroreactorSlot.NONE).setValue(FACING, facing));
                }
            }
        }
    };

    public MicroreactorPartBlock(Properties properties) {
        super(properties);
        // Loose blocks start unformed and face north until placement sets the facing.
        registerDefaultState(defaultBlockState().setValue(SLOT, MicroreactorSlot.NONE).setValue(FACING, Direction.NORTH));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(SLOT, FACING);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // The block faces back toward the player who places it.
        return defaultBlockState().setValue(FACING, context.getHorizontalDirection().getOpposite());
    }

    @Override
    protected void onPlace(BlockState state, Level level, BlockPos pos, BlockState old, boolean moved) {
        FORMING.changed(level, pos, old, state);
    }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState replacement, boolean moved) {
        super.onRemove(state, level, pos, replacement, moved);
        // Runs after super.onRemove, passing the removed state as old and its replacement as new.
        FORMING.changed(level, pos, state, replacement);
    }
}
