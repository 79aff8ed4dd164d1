/*
 * The controller block of the container battery. It adds a horizontal facing to the part block's
 * FORMED flag and faces the player who places it. It opens the build menu only while unformed and
 * runs ContainerBlockEntity.serverTick on the server. When removed, it drops its stored parts and
 * unforms every cell that still holds its part.
 */
package com.pelvilor.ryzergen.battery.container;

import com.pelvilor.ryzergen.registry.ModBlockEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.phys.BlockHitResult;

import org.jetbrains.annotations.Nullable;

/** The container battery's controller, at {@link ContainerLayout#anchor}. */
public class ContainerControllerBlock extends ContainerPartBlock implements EntityBlock {
    public static final DirectionProperty FACING = BlockStateProperties.HORIZONTAL_FACING;

    public ContainerControllerBlock(Properties properties) {
        super(properties);
        registerDefaultState(defaultBlockState().setValue(FACING, Direction.NORTH));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        super.createBlockStateDefinition(builder);
        builder.add(FACING);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // Set opposite to the placer's looking direction, so the front faces the player; the whole
        // layout is rotated from this facing.
        return defaultBlockState().setValue(FACING, context.getHorizontalDirection().getOpposite());
    }

    /** An unformed controller opens its build menu; what a formed battery shows is not its to say. */
    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        if (isFormed(state)) {
            // PASS lets the interaction go on to other handling instead of consuming it.
            return InteractionResult.PASS;
        }
        if (player instanceof ServerPlayer server && level.getBlockEntity(pos) instanceof ContainerBlockEntity controller) {
            // Only the server opens the menu; both sides report success, so the client swings the
            // hand.
            server.openMenu(controller);
        }
        return InteractionResult.sidedSuccess(level.isClientSide);
    }

    /** Taken away, the controller drops its parts and its cells unform. */
    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState replacement, boolean moved) {
        // Skipped when only the state changes, as when setFormed writes the controller's own
        // FORMED flag, so parts are not dropped then.
        if (!state.is(replacement.getBlock())) {
            if (level.getBlockEntity(pos) instanceof ContainerBlockEntity controller) {
                controller.dropParts(level, pos);
            }
            // Uses the old state for its facing, since the cell positions depend on it.
            ContainerBlockEntity.setFormed(level, pos, state, false);
        }
        // Called last, so the block entity is still there when the parts are dropped above.
        super.onRemove(state, level, pos, replacement, moved);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new ContainerBlockEntity(pos, state);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends BlockEntity> @Nullable BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // Returns no ticker on the client or for other types; the double cast adapts the typed
        // method reference to the generic signature.
        return level.isClientSide || type != ModBlockEntities.CONTAINER_BATTERY.get() ? null
                : (BlockEntityTicker<T>) (BlockEntityTicker<ContainerBlockEntity>) ContainerBlockEntity::serverTick;
    }
}
