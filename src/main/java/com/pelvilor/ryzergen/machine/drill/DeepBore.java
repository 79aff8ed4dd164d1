package com.pelvilor.ryzergen.machine.drill;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.level.storage.loot.parameters.LootContextParamSets;

/**
 * What the Deep Bore pulls up. Each of the three marks has its own loot table in data, so datapacks
 * can retune the haul.
 */
public final class DeepBore {
  /** The Mk1 to Mk3 tables, in order. */
  private static final List<ResourceKey<LootTable>> TABLES =
      List.of(table(1), table(2), table(3));

  private DeepBore() {
  }

  /** The loot table key for a deep-bore mark. */
  public static ResourceKey<LootTable> table(int mark) {
    return ResourceKey.create(Registries.LOOT_TABLE,
        ResourceLocation.fromNamespaceAndPath("ryzergen", "mega_drill/deep_bore_mk" + mark));
  }

  /** Rolls the mark's table {@code rolls} times; the mark is clamped to 1..3. */
  public static List<ItemStack> bore(ServerLevel level, int mark, int rolls) {
    LootTable loot = level.getServer().reloadableRegistries()
        .getLootTable(TABLES.get(Math.max(1, Math.min(3, mark)) - 1));
    // No context parameters are supplied, so the deep-bore tables can only use conditions and
    // functions that need none.
    LootParams params = new LootParams.Builder(level).create(LootContextParamSets.EMPTY);
    List<ItemStack> ore = new ArrayList<>();
    // Zero or negative rolls return an empty list.
    for (int i = 0; i < rolls; i++) {
      ore.addAll(loot.getRandomItems(params));
    }
    return ore;
  }
}
