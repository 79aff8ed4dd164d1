/*
 * Controller block of the mega drill. It carries the MegaDrillBlockEntity, takes its facing from
 * the placer, hands out client and server tickers, records the placer as owner, opens the entity's
 * menu and drops the entity's contents when removed. Because it extends MegaDrillPartBlock, its
 * placement and removal also take part in forming and breaking the hull.
 */
package com.pelvilor.ryzergen.machine.drill;

import com.pelvilor.ryzergen.registry.ModBlockEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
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
 * The mega drill's controller: the hull's front-middle cell, carrying the drill's block entity.
 * Faces north by default; placed, it faces whoever placed it, and the hull grows away from them.
 */
public class MegaDrillControllerBlock extends MegaDrillPartBlock implements EntityBlock {
    public MegaDrillControllerBlock(Properties properties) {
        super(properties);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // For example, a player looking east places a controller facing west, toward them.
        return defaultBlockState().setValue(FACING, context.getHorizontalDirection().getOpposite());
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new MegaDrillBlockEntity(pos, state);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // Any other block entity type gets no ticker.
        if (type != ModBlockEntities.MEGA_DRILL.get()) {
            return null;
        }
        // The inner casts fix each method reference's target type, and the outer unchecked cast
        // holds because type matched MEGA_DRILL.
        return (BlockEntityTicker<T>) (level.isClientSide
                ? (BlockEntityTicker<MegaDrillBlockEntity>) MegaDrillBlockEntity::clientTick
                : (BlockEntityTicker<MegaDrillBlockEntity>) MegaDrillBlockEntity::serverTick);
    }

    /** The placer becomes the owner the drill's fake player breaks blocks as. */
    @Override
    public void setPlacedBy(Level level, BlockPos pos, BlockState state, @Nullable LivingEntity placer, ItemStack stack) {
        // An owner is set only when a player placed the block. With no placer, or a placer that is
        // not a player, none is set here.
        if (placer instanceof Player player && level.getBlockEntity(pos) instanceof MegaDrillBlockEntity drill) {
            // The drill receives the player's game profile, not the player entity.
            drill.setOwner(player.getGameProfile());
        }
    }

    /** Opens the build menu while unformed, the drill console once formed. */
    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        if (player instanceof ServerPlayer server && level.getBlockEntity(pos) instanceof MegaDrillBlockEntity drill) {
            // No extra data is sent here, unlike the assembler, which writes the position along
            // with its menu.
            server.openMenu(drill);
        }
        // Returns SUCCESS on the client and CONSUME on the server.
        return InteractionResult.sidedSuccess(level.isClientSide);
    }

    /** Everything the drill holds comes out when the controller goes. */
    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState replacement, boolean moved) {
        // A replacement by this same block is only a state change (cell, facing, lit), so the
        // contents stay.
        if (!replacement.is(this) && level.getBlockEntity(pos) instanceof MegaDrillBlockEntity drill) {
            drill.dropAll(level, pos);
        }
        // super then runs MegaDrillPartBlock's removal, which breaks a formed hull apart.
        super.onRemove(state, level, pos, replacement, moved);
    }
}
