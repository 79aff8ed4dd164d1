// Stand-in for NeoForge's mod-bus event on which each menu type is given the screen the client opens for it.
package net.neoforged.neoforge.client.event;

import java.util.Map;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.neoforged.bus.api.Event;

public class RegisterMenuScreensEvent extends Event {
    private final Map<MenuType<?>, ScreenConstructor<?, ?>> screens;

    public RegisterMenuScreensEvent(Map<MenuType<?>, ScreenConstructor<?, ?>> screens) {
        this.screens = screens;
    }

    public <M extends AbstractContainerMenu, U extends Screen> void register(MenuType<? extends M> type,
            ScreenConstructor<M, U> constructor) {
        // A second screen for the same menu type silently replaces the first here, where NeoForge
        // throws an IllegalStateException.
        screens.put(type, constructor);
    }

    @FunctionalInterface
    public interface ScreenConstructor<M extends AbstractContainerMenu, U extends Screen> {
        U create(M menu, Inventory inventory, Component title);
    }
}
