// Stand-in for Minecraft's host type: the registry view that saving and loading are handed.
package net.minecraft.core;

public interface HolderLookup {
    interface Provider {
    }
}
