// Stand-in for Minecraft's host class: a kind of menu and how the client makes its side of it.
package net.minecraft.world.inventory;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.flag.FeatureFlagSet;

public class MenuType<T extends AbstractContainerMenu> {
    private final ClientFactory<T> factory;

    public MenuType(MenuSupplier<T> supplier, FeatureFlagSet flags) {
        // The flags are dropped, so this stub never checks which features a menu needs.
        this.factory = (id, inventory, data) -> supplier.create(id, inventory);
    }

    protected MenuType(ClientFactory<T> factory) {
        this.factory = factory;
    }

    /** The client's side of the menu, from the data the server wrote when it opened. */
    public T create(int containerId, Inventory inventory, RegistryFriendlyByteBuf data) {
        return factory.create(containerId, inventory, data);
    }

    @FunctionalInterface
    public interface MenuSupplier<T extends AbstractContainerMenu> {
        T create(int containerId, Inventory inventory);
    }

    @FunctionalInterface
    public interface ClientFactory<T extends AbstractContainerMenu> {
        T create(int containerId, Inventory inventory, RegistryFriendlyByteBuf data);
    }
}
