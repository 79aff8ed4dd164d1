// Stand-in for Minecraft's loot table: rolls items from data/<ns>/loot_table/<path>.json. It reads pools with
// whole-number rolls of weighted minecraft:item entries; other entry types, conditions and functions are not read.
package net.minecraft.world.level.storage.loot;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public class LootTable {
    public static final LootTable EMPTY = new LootTable(List.of());

    /** Each pool: its rolls, then its entries' items with their weights. */
    private record Pool(int rolls, List<Item> items, List<Integer> weights) {}

    private final List<Pool> pools;

    private LootTable(List<Pool> pools) {
        this.pools = pools;
    }

    /** The table at data/<ns>/loot_table/<path>.json, or EMPTY when there is none. */
    public static LootTable read(ResourceLocation id) {
        String path = "data/" + id.getNamespace() + "/loot_table/" + id.getPath() + ".json";
        try (InputStream in = LootTable.class.getClassLoader().getResourceAsStream(path)) {
            if (in == null) return EMPTY;
            List<Pool> pools = new ArrayList<>();
            JsonObject table = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            for (JsonElement element : table.getAsJsonArray("pools")) {
                JsonObject pool = element.getAsJsonObject();
                List<Item> items = new ArrayList<>();
                List<Integer> weights = new ArrayList<>();
                for (JsonElement entry : pool.getAsJsonArray("entries")) {
                    JsonObject item = entry.getAsJsonObject();
                    if (!item.get("type").getAsString().equals("minecraft:item")) throw new IllegalStateException("Unread entry type in " + path);
                    Item named = BuiltInRegistries.ITEM.get(ResourceLocation.parse(item.get("name").getAsString()));
                    if (named == null) throw new IllegalStateException("Unknown item " + item.get("name") + " in " + path);
                    items.add(named);
                    weights.add(item.has("weight") ? item.get("weight").getAsInt() : 1);
                }
                pools.add(new Pool(pool.get("rolls").getAsInt(), items, weights));
            }
            return new LootTable(pools);
        } catch (IOException unreadable) {
            throw new IllegalStateException("Could not read " + path, unreadable);
        }
    }

    /** Each pool rolled its number of times, each roll one entry picked by weight. */
    public List<ItemStack> getRandomItems(LootParams params) {
        List<ItemStack> items = new ArrayList<>();
        for (Pool pool : pools) {
            int total = pool.weights().stream().mapToInt(Integer::intValue).sum();
            // A pool's bonus_rolls, which the game scales by luck, and each entry's quality are
            // not read here.
            for (int roll = 0; roll < pool.rolls() && total > 0; roll++) {
                int pick = params.getLevel().random.nextInt(total);
                int i = 0;
                while (pick >= pool.weights().get(i)) pick -= pool.weights().get(i++);
                items.add(new ItemStack(pool.items().get(i)));
            }
        }
        return items;
    }
}
