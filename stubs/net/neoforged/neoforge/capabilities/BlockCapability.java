// Stand-in for NeoForge's BlockCapability: a kind of capability and the providers registered for it.
package net.neoforged.neoforge.capabilities;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

public final class BlockCapability<T, C> {
    private final List<Provider<T, C>> providers = new ArrayList<>();

    /**
     * The name and classes are ignored here, and each call gives a new capability, unlike
     * NeoForge, where the same name and classes give the same capability.
     */
    public static <T, C> BlockCapability<T, C> create(ResourceLocation name, Class<T> type, Class<C> context) {
        return new BlockCapability<>();
    }

    /** Asks each provider registered for this block or block entity type in turn; null when none answers. */
    @Nullable
    public T getCapability(Level level, BlockPos pos, BlockState state, @Nullable BlockEntity blockEntity, C context) {
        for (Provider<T, C> provider : providers) {
            T found = provider.find(level, pos, state, blockEntity, context);
            if (found != null) return found;
        }
        return null;
    }

    void registerBlock(IBlockCapabilityProvider<T, C> provider, Block... blocks) {
        List<Block> list = List.of(blocks);
        providers.add((level, pos, state, be, context) -> list.contains(state.getBlock()) ? provider.getCapability(level, pos, state, be, context) : null);
    }

    @SuppressWarnings("unchecked")
    <B extends BlockEntity> void registerBlockEntity(BlockEntityType<B> type, ICapabilityProvider<? super B, C, T> provider) {
        providers.add((level, pos, state, be, context) -> be != null && be.getType() == type ? provider.getCapability((B) be, context) : null);
    }

    private interface Provider<T, C> {
        @Nullable
        T find(Level level, BlockPos pos, BlockState state, @Nullable BlockEntity blockEntity, C context);
    }
}
