/*
 * Block of the station core: it creates the core's block entity, gives it a client or server
 * ticker, and opens the terminal when used empty-handed on a formed station. Forming and facing
 * come from StructureBlock.Faced, which is given StationLayout.FORMING through a supplier.
 */
package com.pelvilor.ryzergen.machine.fission;

import com.pelvilor.ryzergen.machine.StructureBlock;
import com.pelvilor.ryzergen.registry.ModBlockEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

/** The fission station's core, which the station is laid out from and faces the way it does. */
public class StationCoreBlock extends StructureBlock.Faced implements EntityBlock {
    public StationCoreBlock(Properties properties) {
        super(properties, () -> StationLayout.FORMING);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new StationCoreBlockEntity(pos, state);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // Block entities of any other type get no ticker.
        if (type != ModBlockEntities.STATION_CORE.get()) return null;
        return (BlockEntityTicker<T>) (level.isClientSide
                ? (BlockEntityTicker<StationCoreBlockEntity>) StationCoreBlockEntity::clientTick
                : (BlockEntityTicker<StationCoreBlockEntity>) StationCoreBlockEntity::serverTick);
    }

    /** Opens the Station Control Terminal once the station stands. */
    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        // On an unformed station the use passes, as if the block had no use at all.
        if (!state.getValue(FORMED)) return InteractionResult.PASS;
        if (player instanceof ServerPlayer server && level.getBlockEntity(pos) instanceof StationCoreBlockEntity core) {
            server.openMenu(core);
        }
        // Succeeds on both sides, while only the server opens the menu.
        return InteractionResult.sidedSuccess(level.isClientSide);
    }
}
