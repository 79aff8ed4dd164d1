// Stand-in for the client's connection to a world; a new one per join.
package net.minecraft.client.multiplayer;

/**
 * Empty in this stub, while Minecraft's class handles every packet the server sends.
 */
public class ClientPacketListener {
}
