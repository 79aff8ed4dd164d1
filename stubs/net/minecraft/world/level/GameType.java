// Stand-in for Minecraft's host enum: game modes.
package net.minecraft.world.level;

/**
 * Vanilla also has ADVENTURE and SPECTATOR; only two modes exist here.
 */
public enum GameType {
    SURVIVAL,
    CREATIVE
}
