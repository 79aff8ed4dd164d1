// Stand-in for Minecraft's built-in registries, in which vanilla entries and the mod's DeferredRegisters land.
package net.minecraft.core.registries;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.material.Fluid;

public final class BuiltInRegistries {
    private static final Map<ResourceKey<?>, Registry<?>> ALL = new HashMap<>();
    public static final Registry<Block> BLOCK = make(Registries.BLOCK);
    public static final Registry<Item> ITEM = make(Registries.ITEM);
    public static final Registry<Fluid> FLUID = make(Registries.FLUID);
    public static final Registry<BlockEntityType<?>> BLOCK_ENTITY_TYPE = make(Registries.BLOCK_ENTITY_TYPE);
    public static final Registry<MenuType<?>> MENU = make(Registries.MENU);

    private BuiltInRegistries() {}

    private static <T> Registry<T> make(ResourceKey<Registry<T>> key) {
        Registry<T> registry = new Registry<>();
        ALL.put(key, registry);
        return registry;
    }

    /** The registry under a key, made on first use for the kinds above. */
    @SuppressWarnings("unchecked")
    public static <T> Registry<T> get(ResourceKey<? extends Registry<T>> key) {
        // An unknown key gets a new empty registry here; Minecraft's root registry gives null for
        // it.
        return (Registry<T>) ALL.computeIfAbsent(key, k -> new Registry<>());
    }
}
