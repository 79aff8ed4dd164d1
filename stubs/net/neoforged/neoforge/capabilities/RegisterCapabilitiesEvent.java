// Stand-in for NeoForge's event on which mods attach capabilities to their blocks and block entities.
package net.neoforged.neoforge.capabilities;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.bus.api.Event;

public class RegisterCapabilitiesEvent extends Event {
    public <T, C> void registerBlock(BlockCapability<T, C> capability, IBlockCapabilityProvider<T, C> provider, Block... blocks) {
        capability.registerBlock(provider, blocks);
    }

    public <T, C, B extends BlockEntity> void registerBlockEntity(BlockCapability<T, C> capability, BlockEntityType<B> type,
            ICapabilityProvider<? super B, C, T> provider) {
        capability.registerBlockEntity(type, provider);
    }
}
