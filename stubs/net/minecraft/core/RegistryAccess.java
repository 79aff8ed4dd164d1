// Stand-in for Minecraft's host type: the level's registries, handed where a HolderLookup.Provider is wanted.
package net.minecraft.core;

public interface RegistryAccess extends HolderLookup.Provider {
    RegistryAccess EMPTY = new RegistryAccess() {
    };
}
