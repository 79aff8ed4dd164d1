// Stand-in for Minecraft's vanilla items, those the mod and its game tests name; a block's item places it.
package net.minecraft.world.item;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

public final class Items {
    public static final Item AIR = item("air", new Item(new Item.Properties()));
    public static final Item STONE = block("stone", Blocks.STONE);
    public static final Item SMOOTH_STONE = block("smooth_stone", Blocks.SMOOTH_STONE);
    public static final Item COBBLESTONE = block("cobblestone", Blocks.COBBLESTONE);
    public static final Item DIRT = block("dirt", Blocks.DIRT);
    public static final Item OAK_PLANKS = block("oak_planks", Blocks.OAK_PLANKS);
    public static final Item BIRCH_PLANKS = block("birch_planks", Blocks.BIRCH_PLANKS);
    public static final Item CRAFTING_TABLE = block("crafting_table", Blocks.CRAFTING_TABLE);
    public static final Item OBSIDIAN = block("obsidian", Blocks.OBSIDIAN);
    public static final Item IRON_ORE = block("iron_ore", Blocks.IRON_ORE);
    public static final Item REDSTONE_BLOCK = block("redstone_block", Blocks.REDSTONE_BLOCK);
    public static final Item CHEST = block("chest", Blocks.CHEST);
    public static final Item STICK = item("stick", new Item(new Item.Properties()));
    public static final Item COAL = item("coal", new Item(new Item.Properties()));
    /**
     * A plain Item here, so it places nothing; the game's torch item places the torch block, and
     * the redstone torch likewise.
     */
    public static final Item TORCH = item("torch", new Item(new Item.Properties()));
    public static final Item DIAMOND = item("diamond", new Item(new Item.Properties()));
    public static final Item RAW_IRON = item("raw_iron", new Item(new Item.Properties()));
    public static final Item RAW_GOLD = item("raw_gold", new Item(new Item.Properties()));
    public static final Item RAW_COPPER = item("raw_copper", new Item(new Item.Properties()));
    public static final Item LAPIS_LAZULI = item("lapis_lazuli", new Item(new Item.Properties()));
    public static final Item EMERALD = item("emerald", new Item(new Item.Properties()));
    public static final Item GUNPOWDER = item("gunpowder", new Item(new Item.Properties()));
    public static final Item REDSTONE = item("redstone", new Item(new Item.Properties()));
    public static final Item REDSTONE_TORCH = item("redstone_torch", new Item(new Item.Properties()));
    /**
     * A plain Item with durability only; the game's diamond pickaxe also carries its tool tier,
     * mining speeds and attack attributes.
     */
    public static final Item DIAMOND_PICKAXE = item("diamond_pickaxe", new Item(new Item.Properties().durability(1561)));

    private Items() {}

    private static Item item(String name, Item item) {
        return BuiltInRegistries.ITEM.register(ResourceLocation.withDefaultNamespace(name), item);
    }

    private static Item block(String name, Block block) {
        return item(name, new BlockItem(block, new Item.Properties()));
    }
}
