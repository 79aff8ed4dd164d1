/*
 * Base for the creative suppliers. The block creates a Feeder block entity whose only job is to
 * get a server ticker, and that ticker calls the subclass's feed for each of the six neighbours
 * every tick. Subclasses choose what to push, given the neighbour's position and its face that
 * touches this block.
 */
package com.pelvilor.ryzergen.creative;

import com.pelvilor.ryzergen.registry.ModBlockEntities;

import org.jetbrains.annotations.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

/**
 * An endless supply for creative play and the showcase: every tick it fills whatever takes its kind
 * of supply on each side of it, as a pipe or cable pushing in from here would.
 */
public abstract class CreativeSourceBlock extends Block implements EntityBlock {
    protected CreativeSourceBlock(Properties properties) {
        super(properties);
    }

    /** Fills what the block at {@code target} offers on its {@code side}, if anything. */
    protected abstract void feed(Level level, BlockPos target, Direction side);

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new Feeder(pos, state);
    }

    @Override
    @Nullable
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // No ticker on the client, so feeding happens only on the server; the type check keeps the
        // ticker off any other block entity.
        if (level.isClientSide || type != ModBlockEntities.CREATIVE_SOURCE.get()) return null;
        return (at, pos, own, entity) -> {
            // The side passed is the neighbour's own face toward this block, since capabilities
            // are asked for from the target's side.
            for (Direction side : Direction.values()) feed(at, pos.relative(side), side.getOpposite());
        };
    }

    /** Only there to be ticked: a source keeps nothing. */
    public static class Feeder extends BlockEntity {
        public Feeder(BlockPos pos, BlockState state) {
            super(ModBlockEntities.CREATIVE_SOURCE.get(), pos, state);
        }
    }
}
