/*
 * Client-only registrations on the mod bus: the progression map key binding and the screen
 * constructor for each menu type. The assembler and mega drill each get a separate build screen
 * and working screen.
 */
package com.pelvilor.ryzergen.client;

import com.pelvilor.ryzergen.battery.container.ContainerBuildScreen;
import com.pelvilor.ryzergen.client.progression.ProgressionKeys;
import com.pelvilor.ryzergen.machine.assembler.AssemblerBuildScreen;
import com.pelvilor.ryzergen.machine.assembler.AssemblerScreen;
import com.pelvilor.ryzergen.machine.drill.MegaDrillBuildScreen;
import com.pelvilor.ryzergen.machine.drill.MegaDrillScreen;
import com.pelvilor.ryzergen.machine.fission.StationControlScreen;
import com.pelvilor.ryzergen.registry.ModMenus;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;

/**
 * The client-only registrations, on the mod bus: the key bindings and the screen each menu opens.
 */
@EventBusSubscriber(modid = "ryzergen", value = Dist.CLIENT, bus = EventBusSubscriber.Bus.MOD)
public final class ClientSetup {
    /**
     * Holds only static handlers, so it is never instantiated.
     */
    private ClientSetup() {}

    @SubscribeEvent
    public static void registerKeys(RegisterKeyMappingsEvent event) {
        // Key mappings must be registered in this event to appear in the controls list.
        event.register(ProgressionKeys.OPEN_MAP);
    }

    @SubscribeEvent
    public static void registerScreens(RegisterMenuScreensEvent event) {
        // Each menu type the server opens needs a screen here, or the client cannot show it; the
        // container battery has only its build screen.
        event.register(ModMenus.CONTAINER_BUILD.get(), ContainerBuildScreen::new);
        event.register(ModMenus.ASSEMBLER.get(), AssemblerScreen::new);
        event.register(ModMenus.ASSEMBLER_BUILD.get(), AssemblerBuildScreen::new);
        event.register(ModMenus.MEGA_DRILL.get(), MegaDrillScreen::new);
        event.register(ModMenus.MEGA_DRILL_BUILD.get(), MegaDrillBuildScreen::new);
        event.register(ModMenus.STATION_CONTROL.get(), StationControlScreen::new);
    }
}
