// Stand-in for Minecraft's host class: a player on the server; opening a menu hands it to the host's menu sync.
package net.minecraft.server.level;

import java.util.function.Consumer;

import com.mojang.authlib.GameProfile;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.PlayerAdvancements;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;

public class ServerPlayer extends Player {
    /** The host's connection, told of every menu a player opens: its title and the extra data for the client. */
    public interface MenuListener {
        void opened(ServerPlayer player, Component title, RegistryFriendlyByteBuf data);
    }

    public static MenuListener menuOpened = (player, title, data) -> {
    };
    private int containerCounter;
    private final PlayerAdvancements advancements = new PlayerAdvancements(this);

    public ServerPlayer(ServerLevel level, BlockPos pos, GameProfile profile) {
        super(level, pos, 180, profile);
    }

    public PlayerAdvancements getAdvancements() {
        return advancements;
    }

    @Override
    public ServerLevel level() {
        return (ServerLevel) super.level();
    }

    public void openMenu(MenuProvider provider) {
        openMenu(provider, data -> {
        });
    }

    /** Opens the provider's menu here and sends its type and extra data to the client. */
    public void openMenu(MenuProvider provider, Consumer<RegistryFriendlyByteBuf> extraData) {
        if (containerMenu != null) closeContainer();
        containerCounter = containerCounter % 100 + 1;
        AbstractContainerMenu menu = provider.createMenu(containerCounter, getInventory(), this);
        if (menu == null) return;
        containerMenu = menu;
        RegistryFriendlyByteBuf data = new RegistryFriendlyByteBuf();
        extraData.accept(data);
        menuOpened.opened(this, provider.getDisplayName(), data);
    }

    public void openMenu(MenuProvider provider, BlockPos pos) {
        openMenu(provider, data -> data.writeBlockPos(pos));
    }
}
