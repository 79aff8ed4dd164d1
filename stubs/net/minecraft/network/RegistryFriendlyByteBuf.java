// Stand-in for Minecraft's host class: a packet buffer that can also carry registry entries.
package net.minecraft.network;

/**
 * Carries no registry access in this stub, unlike Minecraft's, which holds a RegistryAccess.
 */
public class RegistryFriendlyByteBuf extends FriendlyByteBuf {
}
