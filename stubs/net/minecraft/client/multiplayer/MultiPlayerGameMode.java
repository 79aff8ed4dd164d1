// Stand-in for the client's side of player actions: menu clicks go to the server's menu through the host.
package net.minecraft.client.multiplayer;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ClickType;

public class MultiPlayerGameMode {
    /** The host's link to the server: menu button and slot clicks. */
    public interface Server {
        void menuButton(int containerId, int buttonId);

        void slotClick(int containerId, int slotId, int button, ClickType type);

        void closeMenu();
    }

    private final Server server;

    public MultiPlayerGameMode(Server server) {
        this.server = server;
    }

    public void handleInventoryButtonClick(int containerId, int buttonId) {
        server.menuButton(containerId, buttonId);
    }

    /** The client closed its menu; the server's closes too. */
    public void closeMenu() {
        server.closeMenu();
    }

    public void handleInventoryMouseClick(int containerId, int slotId, int button, ClickType type, Player player) {
        // The player is ignored and nothing changes on the client. Minecraft applies the click to
        // the open menu before sending it.
        server.slotClick(containerId, slotId, button, type);
    }
}
