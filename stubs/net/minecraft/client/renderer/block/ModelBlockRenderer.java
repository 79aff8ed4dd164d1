// Stand-in for Minecraft's block model renderer (no renderer is rebuilt): nothing is drawn.
package net.minecraft.client.renderer.block;

import org.jetbrains.annotations.Nullable;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.client.model.data.ModelData;

public class ModelBlockRenderer {
    /**
     * Draws nothing here, while Minecraft's renderer writes the model's quads to the consumer.
     */
    public void renderModel(PoseStack.Pose pose, VertexConsumer consumer, @Nullable BlockState state, BakedModel model, float red,
            float green, float blue, int light, int overlay, ModelData data, RenderType type) {
    }
}
