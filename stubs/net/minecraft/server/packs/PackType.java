// Stand-in for Minecraft's PackType: the client's resources (assets/).
package net.minecraft.server.packs;

/**
 * Lacks SERVER_DATA, the "data" folder, unlike Minecraft's PackType.
 */
public enum PackType {
    CLIENT_RESOURCES("assets");

    private final String directory;

    PackType(String directory) {
        this.directory = directory;
    }

    public String getDirectory() {
        return directory;
    }
}
