// Stand-in for Minecraft's loot table: rolls items from data/<ns>/loot_table/<path>.json.
package net.minecraft.world.level.storage.loot;

public class LootTable {
}
