// Stand-in for NeoForge's ItemModelBuilder: one item model's parent and textures, each texture checked to exist.
package net.neoforged.neoforge.client.model.generators;

import java.util.LinkedHashMap;
import java.util.Map;

import com.google.gson.JsonObject;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.PackType;
import net.neoforged.neoforge.common.data.ExistingFileHelper;

public class ItemModelBuilder {
    private final ResourceLocation location;
    private final ExistingFileHelper existingFileHelper;
    private final Map<String, ResourceLocation> textures = new LinkedHashMap<>();
    private ResourceLocation parent;

    public ItemModelBuilder(ResourceLocation outputLocation, ExistingFileHelper existingFileHelper) {
        this.location = outputLocation;
        this.existingFileHelper = existingFileHelper;
    }

    public ResourceLocation getLocation() {
        return location;
    }

    /** The real one takes a ModelFile; basicItem's is unchecked, so a location does here. */
    ItemModelBuilder parent(ResourceLocation parent) {
        this.parent = parent;
        return this;
    }

    public ItemModelBuilder texture(String key, ResourceLocation texture) {
        if (!existingFileHelper.exists(texture, PackType.CLIENT_RESOURCES, ".png", "textures")) {
            throw new IllegalArgumentException("Texture " + texture + " does not exist in any known resource pack");
        }
        textures.put(key, texture);
        return this;
    }

    /**
     * Writes only parent and textures; NeoForge's ModelBuilder also writes elements, display
     * transforms, overrides and other parts when set.
     */
    public JsonObject toJson() {
        JsonObject json = new JsonObject();
        if (parent != null) json.addProperty("parent", parent.toString());
        if (!textures.isEmpty()) {
            JsonObject layers = new JsonObject();
            textures.forEach((key, texture) -> layers.addProperty(key, texture.toString()));
            json.add("textures", layers);
        }
        return json;
    }
}
