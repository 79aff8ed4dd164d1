/*
 * Controller block of the assembler. It carries the AssemblerBlockEntity, takes its facing from
 * the placer, hands out client and server tickers, opens the entity's menu on a right click and
 * spills the entity's contents when it is removed. Because it extends AssemblerPartBlock, its own
 * placement and removal also run that class's forming and break-apart logic, so placing the
 * controller last can complete a structure.
 */
package com.pelvilor.ryzergen.machine.assembler;

import com.pelvilor.ryzergen.registry.ModBlockEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

import org.jetbrains.annotations.Nullable;

/**
 * The assembler's controller: the part that holds the block entity. It faces the player who places
 * it, and the structure is laid out from that facing. A right click opens the build menu until the
 * structure forms, the crafting menu after.
 */
public class AssemblerControllerBlock extends AssemblerPartBlock implements EntityBlock {
    public AssemblerControllerBlock(Properties properties) {
        super(properties);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // getHorizontalDirection is the way the player looks, so its opposite turns the front
        // toward them. For example, a player looking north places a controller facing south.
        return defaultBlockState().setValue(FACING, context.getHorizontalDirection().getOpposite());
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new AssemblerBlockEntity(pos, state);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends BlockEntity> @Nullable BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // Only the assembler's own block entity type gets a ticker; any other type gets none.
        if (type != ModBlockEntities.ASSEMBLER.get()) {
            return null;
        }
        // The client and the server each tick through their own static method.
        BlockEntityTicker<AssemblerBlockEntity> ticker = level.isClientSide
                ? AssemblerBlockEntity::clientTick : AssemblerBlockEntity::serverTick;
        // The unchecked cast holds because type was just checked to be the assembler's.
        return (BlockEntityTicker<T>) ticker;
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        // The crafting menu's client side is made from the position sent with it.
        if (player instanceof ServerPlayer server && level.getBlockEntity(pos) instanceof AssemblerBlockEntity assembler) {
            // The block entity itself is passed as the menu provider, and the position is written
            // to the client along with the menu.
            server.openMenu(assembler, pos);
        }
        // sidedSuccess returns SUCCESS on the client and CONSUME on the server, so the click is
        // handled on both sides.
        return InteractionResult.sidedSuccess(level.isClientSide);
    }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState replacement, boolean moved) {
        // Everything the controller holds spills out before its block entity goes.
        if (!replacement.is(this) && level.getBlockEntity(pos) instanceof AssemblerBlockEntity assembler) {
            assembler.dropAll(level, pos);
        }
        // super then runs AssemblerPartBlock's removal, which breaks a formed structure apart
        // after the contents have already dropped.
        super.onRemove(state, level, pos, replacement, moved);
    }
}
