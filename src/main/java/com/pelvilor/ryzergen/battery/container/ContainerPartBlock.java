/*
 * The battery's part block, carrying a FORMED flag that is false when placed and that the
 * controller sets when the battery forms.
 */
package com.pelvilor.ryzergen.battery.container;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;

/** A frame or thermal unit of the container battery; the controller sets {@link #FORMED} on it. */
public class ContainerPartBlock extends Block {
    public static final BooleanProperty FORMED = BooleanProperty.create("formed");

    public ContainerPartBlock(Properties properties) {
        super(properties);
        registerDefaultState(defaultBlockState().setValue(FORMED, false));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        // The controller subclass calls this before it adds its facing.
        builder.add(FORMED);
    }

    public static boolean isFormed(BlockState state) {
        // The instanceof check runs first, so states of other blocks, which lack FORMED, are never
        // asked for it.
        return state.getBlock() instanceof ContainerPartBlock && state.getValue(FORMED);
    }
}
