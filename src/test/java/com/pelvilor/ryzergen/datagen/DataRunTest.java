/*
 * Runs NeoForge's data generation into a temporary folder and reads back what it wrote. The
 * ryzergen steam tag and the common gaseous fluid tag must each list exactly the still and flowing
 * steam, in that order. A model file must exist for a plain item but not for a block item.
 */
package com.pelvilor.ryzergen.datagen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.google.gson.JsonParser;
import com.pelvilor.ryzergen.registry.ModItems;

import net.minecraft.world.item.BlockItem;
import net.neoforged.fml.Runner;

/**
 * The data run as NeoForge does it: the fluid tags hold both forms of each fluid, only steam is
 * gaseous, and plain items get a model while block items do not.
 */
class DataRunTest {
    @Test
    void theDataRunWritesFluidTagsAndModelsForPlainItemsOnly(@TempDir Path dir) throws IOException {
        Path out = dir.resolve("generated");
        List<String> printed = new Runner(dir.resolve("game").toFile()).run("datagen " + out);
        // Any printed line starting with "!" fails the test, and the message carries all of the
        // output.
        assertFalse(printed.stream().anyMatch(line -> line.startsWith("!")), printed.toString());

        List<String> bothSteams = List.of("ryzergen:steam", "ryzergen:flowing_steam");
        assertEquals(bothSteams, values(out.resolve("data/ryzergen/tags/fluid/steam.json")));
        assertEquals(bothSteams, values(out.resolve("data/c/tags/fluid/gaseous.json")));

        Path models = out.resolve("assets/ryzergen/models/item");
        assertTrue(Files.exists(models.resolve("operators_handbook.json")));
        // The first block item in registration order is checked for all of them, and orElseThrow
        // fails the test if the mod registers none.
        String block = ModItems.ITEMS.getEntries().stream().filter(item -> item.get() instanceof BlockItem)
                .findFirst().orElseThrow().getId().getPath();
        assertFalse(Files.exists(models.resolve(block + ".json")), block);
    }

    /**
     * Collects the tag's "values" array as strings; an entry written as an object rather than a
     * plain id would make getAsString throw.
     */
    private static List<String> values(Path tag) throws IOException {
        List<String> values = new ArrayList<>();
        JsonParser.parseString(Files.readString(tag)).getAsJsonObject().getAsJsonArray("values").forEach(v -> values.add(v.getAsString()));
        return values;
    }
}
