// Stand-in for Minecraft's host type: a packet to a listener.
package net.minecraft.network.protocol;

/**
 * Has no write or handle methods in this stub, unlike Minecraft's Packet.
 */
public interface Packet<T> {
}
