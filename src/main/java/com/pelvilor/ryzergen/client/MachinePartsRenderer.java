/*
 * Each frame, the renderer looks up the block entity's elements by its motion id, takes one clock
 * snapshot, and turns the pose stack to the block's facing about its centre. It then hands each
 * element to `part` or `glow`. Parts are baked models drawn on the cutout block sheet, posed by
 * their move inside their own pushed pose. Glows are quads built by hand in the translucent entity
 * buffer at full brightness. The facing turn uses the same expression as `MachineMotion.place`, so
 * particles line up with the drawn parts.
 */
package com.pelvilor.ryzergen.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;
import com.pelvilor.ryzergen.machine.AnimatedMachine;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.Sheets;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.Direction;
import net.minecraft.util.Mth;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.neoforged.neoforge.client.model.data.ModelData;

/**
 * Draws a machine's {@link MachineMotion} parts and glows, turned to the block's facing.
 */
public class MachinePartsRenderer<T extends BlockEntity & AnimatedMachine> implements BlockEntityRenderer<T> {
    public MachinePartsRenderer(BlockEntityRendererProvider.Context context) {}

    @Override
    public void render(T be, float partialTick, PoseStack pose, MultiBufferSource buffers, int light, int overlay) {
        List<MachineMotion.Element> elements = MachineMotion.of(be.motionId());
        // A machine with no registered elements skips the clock snapshot and all pose work.
        if (elements.isEmpty()) return;
        // All elements share one snapshot, so parts and glows stay in phase within a frame.
        MachineMotion.Clock clock = MachineMotion.Clock.of(be, partialTick, be.getLevel());

        // Turn the authored layout to the block's facing about the block centre
        Direction facing = be.getBlockState().getValue(HorizontalDirectionalBlock.FACING);
        pose.pushPose();
        pose.translate(0.5f, 0, 0.5f);
        // Layouts are authored facing north. NORTH's yaw of 180 gives (180+180)%360 = 0, so there
        // is no turn. EAST's 270 gives 90, so the turn is -90 degrees.
        pose.mulPose(Axis.YP.rotationDegrees(-(((int) facing.toYRot() + 180) % 360)));
        pose.translate(-0.5f, 0, -0.5f);

        for (MachineMotion.Element element : elements) {
            // The switch has no default and covers the sealed `Element` interface, so a new
            // permitted type will not compile until it gets a case here.
            switch (element) {
                case MachineMotion.Part part -> part(be, part, clock, pose, buffers, light, overlay);
                case MachineMotion.Glow glow -> glow(glow, clock, pose, buffers);
            }
        }
        pose.popPose();
    }

    /** Draws a part's baked model with its move applied; warm parts get extra block light and a warm tint from the heat. */
    private static void part(BlockEntity be, MachineMotion.Part part, MachineMotion.Clock clock,
                              PoseStack pose, MultiBufferSource buffers, int light, int overlay) {
        Minecraft minecraft = Minecraft.getInstance();

        float green = 1f, blue = 1f;
        // Block light is raised to at least heat × 13, and sky light is kept. For example, block
        // light 4 at heat 0.5 becomes round(6.5) = 7.
        if (part.warm() && clock.heat() > 0f) {
            int sky = LightTexture.sky(light);
            light = LightTexture.pack(Math.max(LightTexture.block(light),
                    Math.round(clock.heat() * 13f)), sky);
            // green and blue are the tint factors passed to renderModel. At heat 1
            // they are 0.88 and 0.70, which tints the part warm.
            green = 1f - 0.12f * clock.heat();
            blue = 1f - 0.30f * clock.heat();
        }
        pose.pushPose();
        // The move is applied after the facing turn, so its pivots and offsets are in the authored
        // north-facing frame, and the push/pop keeps it from reaching the next element.
        part.move().apply(pose, clock);
        minecraft.getBlockRenderer().getModelRenderer().renderModel(pose.last(), buffers.getBuffer(Sheets.cutoutBlockSheet()),
                be.getBlockState(), minecraft.getModelManager().getModel(part.model()), 1f, green, blue,
                light, overlay, ModelData.EMPTY, RenderType.cutout());
        pose.popPose();
    }

    /** Draws a glow's faces at full brightness, its height set by the fill and its colour by the shine. */
    private static void glow(MachineMotion.Glow glow, MachineMotion.Clock clock,
                             PoseStack pose, MultiBufferSource buffers) {
        int argb = glow.shine().argb(clock);
        // The unsigned shift reads alpha correctly even when the top bit is set. For example, -1
        // (opaque white from `whileWorking`) gives 255.
        if (argb >>> 24 == 0) return;                   // fully transparent: nothing to paint.
        float fill = Mth.clamp(glow.fill().to(clock), 0f, 1f);
        // Only the top edge moves with the fill. For example, a column from y1 5 to y2 14 at the
        // 0.08 base fill tops out at 5 + 9 × 0.08 = 5.72.
        float top = glow.y1() + (glow.y2() - glow.y1()) * fill;

        TextureAtlasSprite sprite = Minecraft.getInstance().getTextureAtlas(InventoryMenu.BLOCK_ATLAS)
                .apply(glow.texture());
        VertexConsumer buffer = buffers.getBuffer(RenderType.entityTranslucent(InventoryMenu.BLOCK_ATLAS));
        PoseStack.Pose entry = pose.last();
        // The nudge is in sixteenths like the glow box; it is divided by 16 with the other
        // coordinates.
        float nudge = PROUD;                    // just proud of the face: no z-fight with the casing
        // `y2` is not read here; `top` stands in for it, so side faces shrink with the fill and
        // the UP face rises with it.
        float x1 = glow.x1(), x2 = glow.x2(), y1 = glow.y1(), z1 = glow.z1(), z2 = glow.z2();

        for (Direction face : glow.faces()) {
            float[][] quad = switch (face) {
                case NORTH -> new float[][] {{x2, top, z1 - nudge}, {x1, top, z1 - nudge}, {x1, y1, z1 - nudge}, {x2, y1, z1 - nudge}};
                case SOUTH -> new float[][] {{x1, top, z2 + nudge}, {x2, top, z2 + nudge}, {x2, y1, z2 + nudge}, {x1, y1, z2 + nudge}};
                case WEST -> new float[][] {{x1 - nudge, top, z1}, {x1 - nudge, top, z2}, {x1 - nudge, y1, z2}, {x1 - nudge, y1, z1}};
                case EAST -> new float[][] {{x2 + nudge, top, z2}, {x2 + nudge, top, z1}, {x2 + nudge, y1, z1}, {x2 + nudge, y1, z2}};
                case UP -> new float[][] {{x1, top + nudge, z1}, {x1, top + nudge, z2}, {x2, top + nudge, z2}, {x2, top + nudge, z1}};
                case DOWN -> new float[][] {{x1, y1 - nudge, z2}, {x1, y1 - nudge, z1}, {x2, y1 - nudge, z1}, {x2, y1 - nudge, z2}};
            };
            for (float[] point : quad) {
                float[] uv = uv(face, point[0], point[1], point[2]);
                // Full-bright light keeps glows visible in darkness regardless of world light, and
                // the normal is the face's unit step.
                buffer.addVertex(entry, point[0] / 16, point[1] / 16, point[2] / 16)
                        .setColor(argb)
                        .setUv(sprite.getU(uv[0] / 16), sprite.getV(uv[1] / 16))
                        .setOverlay(OverlayTexture.NO_OVERLAY)
                        .setLight(LightTexture.FULL_BRIGHT)
                        .setNormal(entry, face.getStepX(), face.getStepY(), face.getStepZ());
            }
        }
    }

    /** UV from the block-local position, projected per face. */
    private static float[] uv(Direction face, float x, float y, float z) {
        // UVs are projected straight from block position. For example, a NORTH vertex at x 4.5
        // maps to u 11.5, and V counts down from the top of the block.
        float[] uv = switch (face) {
            case NORTH -> new float[]{16 - x, 16 - y};
            case SOUTH -> new float[]{x, 16 - y};
            case WEST -> new float[]{z, 16 - y};
            case EAST -> new float[]{16 - z, 16 - y};
            case UP -> new float[]{x, z};
            case DOWN -> new float[]{x, 16 - z};
        };
        // Clamping keeps a box that extends past the block sampling the edge of its own sprite
        // instead of running into neighbouring atlas space.
        uv[0] = Mth.clamp(uv[0], 0, 16);
        uv[1] = Mth.clamp(uv[1], 0, 16);
        return uv;
    }

    /**
     * The offset is in sixteenths, so it is 0.02/16 of a block.
     */
    private static final float PROUD = 0.02f;   // glow faces ride this far off the authored walls
}
