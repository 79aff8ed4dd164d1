// Stand-in for Minecraft's loaded models (no renderer is rebuilt): every id gives an empty model.
package net.minecraft.client.resources.model;

public class ModelManager {
    public BakedModel getModel(ModelResourceLocation id) {
        // Builds a new empty model on each call, while Minecraft returns the baked model or its
        // missing model.
        return new BakedModel() {
        };
    }
}
