/*
 * Registers the mega drill's capabilities on the mod bus. Item, fluid and energy lookups on frame
 * blocks pass the position, state and side to static methods of MegaDrillBlockEntity, which decide
 * whether that frame acts as a port. The controller block instead takes its item handler from its
 * own block entity's parts store.
 */
package com.pelvilor.ryzergen.machine.drill;

import com.pelvilor.ryzergen.registry.ModBlocks;

import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;

/**
 * The mega drill's ports: energy, tips and water on one side of the base, mined output on the
 * other, and the unformed controller's parts store (so a pipe can feed it frame).
 */
@EventBusSubscriber(modid = "ryzergen", bus = EventBusSubscriber.Bus.MOD)
public final class MegaDrillCapabilities {
    private MegaDrillCapabilities() {}

    @SubscribeEvent
    public static void register(RegisterCapabilitiesEvent event) {
        event.registerBlock(Capabilities.ItemHandler.BLOCK, (level, pos, state, be, side) ->
                MegaDrillBlockEntity.itemsAt(level, pos, state, side), ModBlocks.DRILL_FRAME.get());
        // A controller whose entity is not a MegaDrillBlockEntity exposes no item handler.
        event.registerBlock(Capabilities.ItemHandler.BLOCK, (level, pos, state, be, side) ->
                be instanceof MegaDrillBlockEntity drill ? drill.partsFor(side) : null, ModBlocks.MEGA_DRILL_CONTROLLER.get());
        event.registerBlock(Capabilities.FluidHandler.BLOCK, (level, pos, state, be, side) ->
                MegaDrillBlockEntity.fluidAt(level, pos, state, side), ModBlocks.DRILL_FRAME.get());
        event.registerBlock(Capabilities.EnergyStorage.BLOCK, (level, pos, state, be, side) ->
                MegaDrillBlockEntity.energyAt(level, pos, state, side), ModBlocks.DRILL_FRAME.get());
    }
}
