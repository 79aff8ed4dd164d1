// Stand-in for Minecraft's host class: the loaded translations, read from every assets/*/lang/en_us.json on the classpath.
package net.minecraft.locale;

import java.io.IOException;
import java.io.Reader;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.stream.Stream;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

public class Language {
    private static Language instance;
    private final Map<String, String> lines = new HashMap<>();

    public static Language getInstance() {
        if (instance == null) instance = load();
        return instance;
    }

    private static Language load() {
        Language language = new Language();
        // Only these two game lines exist besides the files found on the classpath; the game loads
        // its full English table.
        language.lines.put("container.inventory", "Inventory");
        language.lines.put("chat.type.advancement.task", "%s has made the advancement %s");
        try {
            for (URL assets : Collections.list(Language.class.getClassLoader().getResources("assets"))) {
                try (Stream<Path> namespaces = Files.list(Path.of(assets.toURI()))) {
                    for (Path namespace : namespaces.toList()) {
                        Path file = namespace.resolve("lang/en_us.json");
                        if (!Files.isRegularFile(file)) continue;
                        try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
                            for (Map.Entry<String, JsonElement> e : JsonParser.parseReader(reader).getAsJsonObject().entrySet()) {
                                language.lines.put(e.getKey(), e.getValue().getAsString());
                            }
                        }
                    }
                }
            }
        } catch (IOException | URISyntaxException unreadable) {
            throw new IllegalStateException("Could not read the language files", unreadable);
        }
        return language;
    }

    /** A missing key reads as itself, but for the game's own item and block names, which read as their ids in words. */
    public String getOrDefault(String key) {
        String line = lines.get(key);
        if (line != null) return line;
        // The game answers with the key itself here too; this stub turns
        // block.minecraft.stone_bricks into Stone Bricks.
        if (!key.startsWith("item.minecraft.") && !key.startsWith("block.minecraft.")) return key;
        StringBuilder name = new StringBuilder();
        for (String word : key.substring(key.lastIndexOf('.') + 1).split("_")) {
            name.append(name.isEmpty() ? "" : " ").append(Character.toUpperCase(word.charAt(0))).append(word.substring(1));
        }
        return name.toString();
    }

    public boolean has(String key) {
        return lines.containsKey(key);
    }
}
