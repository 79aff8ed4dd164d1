package com.pelvilor.ryzergen.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;
import com.pelvilor.ryzergen.machine.processing.ProcessingBlockEntity;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;

/**
 * The running-light: while the machine processes, its two front columns
 * light up from the foot in a cycling meter, half a cycle apart so the
 * two columns rise and fall alternately. Drawn full-bright over the model.
 */
public class MonaziteProcessorRenderer implements BlockEntityRenderer<ProcessingBlockEntity> {

    private static final ResourceLocation LIT = ResourceLocation.fromNamespaceAndPath(
            "ryzergen", "block/machine/monazite_processor/column_on");

    // The columns in the controller's model frame (model px, facing-north).
    // Columns span y 9→15.
    private static final float[] WEST_EDGES = {1.5f, 12.5f};
    private static final float FRONT = 2f;
    private static final float BACK = 4f;
    private static final float FOOT = 9f;
    private static final float TOP = 15f;
    private static final float PROUD = 0.02f; // proud of the column face — no z-fight
    private static final float CYCLE = 30f;   // beat units per meter cycle

    public MonaziteProcessorRenderer(BlockEntityRendererProvider.Context context) {
    }

    @Override
    public void render(ProcessingBlockEntity machine, float partialTick, PoseStack pose,
                       MultiBufferSource buffers, int light, int overlay) {
        float spin = machine.spin();
        // PROUD doubles as a near-zero cut-off here, so below a spin of 0.02 nothing is drawn.
        // This return comes before pushPose, so the pose stack stays balanced.
        if (spin < PROUD) return;

        TextureAtlasSprite sprite = Minecraft.getInstance()
                .getTextureAtlas(InventoryMenu.BLOCK_ATLAS).apply(LIT);
        // NoCull draws the quads from both sides whatever their vertex winding.
        VertexConsumer vc = buffers.getBuffer(
                RenderType.entityCutoutNoCull(InventoryMenu.BLOCK_ATLAS));
        Direction facing = machine.getBlockState().getValue(HorizontalDirectionalBlock.FACING);

        pose.pushPose();
        pose.translate(0.5, 0, 0.5);
        // Turns the facing into the rotation that carries the north-facing model frame onto it.
        // NORTH (180) gives 0, SOUTH (0) gives 180, and EAST (270) gives 90.
        float toNorth = (((int) facing.toYRot() + 180) % 360);
        pose.mulPose(Axis.YP.rotationDegrees(-toNorth));
        pose.translate(-0.5, 0, -0.5);
        // Scaling after the centre rotation lets every constant below be given in model pixels.
        pose.scale(1f / 16f, 1f / 16f, 1f / 16f);
        PoseStack.Pose matrix = pose.last();

        float beat = machine.beat(partialTick);
        for (int c = 0; c < WEST_EDGES.length; c++) {
            // Each column runs half a cycle behind the previous one.
            float progress = (beat / CYCLE + c * 0.5f) % 1f;
            // With spin at 1 the level never drops below 0.3, so a column always shows at least
            // its lowest 1.8px. TopY runs from 10.8 to 15.
            float level = spin * (0.3f + 0.7f * pulse(progress));
            float topY = FOOT + (TOP - FOOT) * level;
            float w1 = WEST_EDGES[c];
            float e1 = w1 + 2f;                                  // 2px wide cluster
            face(vc, matrix, sprite, Direction.WEST,  w1 - PROUD, FRONT, BACK, topY);
            face(vc, matrix, sprite, Direction.EAST,  e1 + PROUD, FRONT, BACK, topY);
            face(vc, matrix, sprite, Direction.NORTH, FRONT - PROUD, w1, e1, topY);
            // 6 - FRONT equals BACK (4) only while FRONT is 2, so keep the two in step.
            face(vc, matrix, sprite, Direction.SOUTH, 6f - FRONT + PROUD, w1, e1, topY);
        }

        pose.popPose();
    }

    /**
     * The meter's shape over one cycle: eases up to 1.0 over the first
     * quarter, holds at full until 0.4, then eases back down to 0. 1-periodic.
     */
    private static float pulse(float p) {
        if (p < 0.25f) {                         // ease up, quick → slow
            float u = p / 0.25f;
            return u * (2 - u);
        }
        if (p < 0.40f) return 1f;                // held at full
        // At p = 0.4 this gives 1 and at p = 1 it gives 0. That matches pulse(0) = 0, so the wrap
        // has no jump.
        float u = (p - 0.40f) / 0.60f;           // ease down, slow → quick → slow
        return 1f - u * u * (3 - 2 * u);
    }

    /** One full-bright column face, textured from the foot up to the lit height. */
    private static void face(VertexConsumer vc, PoseStack.Pose pose, TextureAtlasSprite sprite,
                             Direction face, float at, float a1, float a2, float topY) {
        // V follows block height, so the texture stays fixed and is revealed rather than
        // stretched. TopY 15 gives 1/16, and the foot at 9 gives 7/16, which is botV.
        float topV = sprite.getV((16f - topY) / 16f);
        float botV = sprite.getV(7f / 16f);
        float u1 = sprite.getU(a1 / 16f), u2 = sprite.getU(a2 / 16f);

        float[][] v;
        switch (face) {
            case WEST -> v = new float[][]{
                    {at, topY, a1}, {at, topY, a2}, {at, FOOT, a2}, {at, FOOT, a1}};
            case EAST -> v = new float[][]{
                    {at, topY, a2}, {at, topY, a1}, {at, FOOT, a1}, {at, FOOT, a2}};
            // NORTH=-Z: right = -X, left = +X
            case NORTH -> v = new float[][]{
                    {a2, topY, at}, {a1, topY, at}, {a1, FOOT, at}, {a2, FOOT, at}};
            default -> v = new float[][]{ // SOUTH=+Z: right = +X, left = -X
                    {a1, topY, at}, {a2, topY, at}, {a2, FOOT, at}, {a1, FOOT, at}};
        }
        float[][] uv = {{u1, topV}, {u2, topV}, {u2, botV}, {u1, botV}};
        for (int i = 0; i < 4; i++) {
            vc.addVertex(pose, v[i][0], v[i][1], v[i][2])
                    .setColor(-1).setUv(uv[i][0], uv[i][1])
                    .setOverlay(OverlayTexture.NO_OVERLAY).setLight(LightTexture.FULL_BRIGHT)
                    .setNormal(pose, face.getStepX(), face.getStepY(), face.getStepZ());
        }
    }
}
