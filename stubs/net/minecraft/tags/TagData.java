// Stand-in for the game's tag loading: reads data/<ns>/tags/<kind>/<path>.json from the classpath, values and #nested tags.
package net.minecraft.tags;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import net.minecraft.resources.ResourceLocation;

public final class TagData {
    private static final Map<String, Set<ResourceLocation>> LOADED = new HashMap<>();

    private TagData() {}

    /** Whether the entry with this id is in the tag; kind is the tag folder, such as "item" or "block". */
    public static boolean contains(String kind, ResourceLocation tag, ResourceLocation id) {
        return members(kind, tag).contains(id);
    }

    private static Set<ResourceLocation> members(String kind, ResourceLocation tag) {
        String key = kind + "/" + tag;
        Set<ResourceLocation> known = LOADED.get(key);
        if (known != null) return known;
        Set<ResourceLocation> members = new HashSet<>();
        LOADED.put(key, members);
        String path = "data/" + tag.getNamespace() + "/tags/" + kind + "/" + tag.getPath() + ".json";
        // Reads only the first matching file on the classpath in this stub, whereas Minecraft
        // merges that tag's files from every data pack unless one sets replace.
        try (InputStream in = TagData.class.getClassLoader().getResourceAsStream(path)) {
            // A missing file gives an empty tag in this stub; in Minecraft, a reference to a
            // missing tag is a load error.
            if (in == null) return members;
            for (JsonElement value : JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8))
                    .getAsJsonObject().getAsJsonArray("values")) {
                String name = value.isJsonObject() ? value.getAsJsonObject().get("id").getAsString() : value.getAsString();
                if (name.startsWith("#")) members.addAll(members(kind, ResourceLocation.parse(name.substring(1))));
                else members.add(ResourceLocation.parse(name));
            }
        } catch (IOException unreadable) {
            throw new IllegalStateException("Could not read " + path, unreadable);
        }
        return members;
    }
}
