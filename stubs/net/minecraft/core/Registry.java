// Stand-in for Minecraft's host registry: ids to entries and back, filled by the mod's DeferredRegisters.
package net.minecraft.core;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.IdentityHashMap;

import net.minecraft.resources.ResourceLocation;

public class Registry<T> {
    private final Map<ResourceLocation, T> byId = new LinkedHashMap<>();
    private final Map<T, ResourceLocation> ids = new IdentityHashMap<>();

    public <V extends T> V register(ResourceLocation id, V value) {
        // A repeated id replaces the entry here; the game's registries reject duplicate keys.
        byId.put(id, value);
        ids.put(value, id);
        return value;
    }

    public T get(ResourceLocation id) {
        return byId.get(id);
    }

    public ResourceLocation getKey(T value) {
        return ids.get(value);
    }
}
