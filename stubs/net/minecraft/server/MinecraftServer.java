// Stand-in for Minecraft's server (a game server is not rebuilt): what the mod reaches through it.
package net.minecraft.server;

public class MinecraftServer {
    private final ReloadableServerRegistries.Holder registries = new ReloadableServerRegistries.Holder();

    public ReloadableServerRegistries.Holder reloadableRegistries() {
        return registries;
    }
}
