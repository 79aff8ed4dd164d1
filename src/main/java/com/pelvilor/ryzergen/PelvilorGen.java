/*
 * Starts the mod: the constructor hands each deferred register to the mod event bus, so blocks,
 * items, block entities, menus, sounds, triggers and fluids are created when the game posts
 * registration. It then registers the config spec.
 */
package com.pelvilor.ryzergen;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.pelvilor.ryzergen.registry.ModBlockEntities;
import com.pelvilor.ryzergen.registry.ModBlocks;
import com.pelvilor.ryzergen.registry.ModFluids;
import com.pelvilor.ryzergen.registry.ModItems;
import com.pelvilor.ryzergen.registry.ModMenus;
import com.pelvilor.ryzergen.registry.ModSounds;
import com.pelvilor.ryzergen.registry.ModTriggers;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;

/**
 * The mod's start: NeoForge constructs it with the mod's own event bus, on which the registries
 * fill when the game posts their registration.
 */
@Mod(PelvilorGen.MODID)
public class PelvilorGen {
    public static final String MODID = "ryzergen";
    public static final Logger LOGGER = LoggerFactory.getLogger(MODID);

    /**
     * The registers must be attached here, before the registration events fire, or their entries
     * are never created.
     */
    public PelvilorGen(IEventBus modBus, ModContainer container) {
        ModBlocks.BLOCKS.register(modBus);
        ModItems.ITEMS.register(modBus);
        ModBlockEntities.BLOCK_ENTITIES.register(modBus);
        ModMenus.MENUS.register(modBus);
        ModSounds.SOUNDS.register(modBus);
        ModTriggers.TRIGGERS.register(modBus);
        ModFluids.register(modBus);
        // COMMON type, so the same settings load on both client and server.
        container.registerConfig(ModConfig.Type.COMMON, Config.SPEC);
    }
}
