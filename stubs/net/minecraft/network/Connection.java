// Stand-in for Minecraft's host class: the client's connection to the server.
package net.minecraft.network;

/**
 * Empty in this stub, unlike Minecraft's Connection, which carries the network channel.
 */
public class Connection {
}
