/*
 * Draws a formed microreactor from its heart block entity, moving each part by smoothed
 * per-reactor state. tick runs once per client tick and advances an Animation stored in the
 * heart's clientAnimation, keeping each value's previous tick next to it. render then blends each
 * pair by the partial tick, so motion speed does not follow frame rate. render places the model
 * frame at the structure origin and draws the static body, either from a cached StationMesh in the
 * heart's clientMesh or directly when shaders are in use. On top of that it draws the status
 * strips, rods, turning core and fan into the cutout sheet, and the water, glow, bubbles and glass
 * into the translucent sheet.
 */
package com.pelvilor.ryzergen.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;
import com.pelvilor.ryzergen.machine.microreactor.MicroreactorPartBlock;
import com.pelvilor.ryzergen.machine.microreactor.MicroreactorSlot;
import com.pelvilor.ryzergen.machine.microreactor.ReactorHeartBlockEntity;

import java.util.List;
import java.util.Random;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.Sheets;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

/**
 * The microreactor model, driven by live state every frame.
 *
 * <p>The static body comes from the station model data and is baked into a
 * {@link StationMesh} when no shader pack is in use. On top of it the
 * animated parts are drawn immediately: status strips, rods, the turning
 * core, the fan, the water level, the Cherenkov glow, the bubbles and the
 * glass.
 */
public class MicroreactorRenderer implements BlockEntityRenderer<ReactorHeartBlockEntity> {

    /**
     * Model data from which every named quad group ("static", "rods", "fan", ...) is taken through
     * group.
     */
    private static final ResourceLocation DATA =
            ResourceLocation.fromNamespaceAndPath("ryzergen", "microreactor/microreactor.json");

    // Sprites for the animated fills (water, glow, bubbles).
    private static final ResourceLocation GLOW =
            ResourceLocation.fromNamespaceAndPath("ryzergen", "block/microreactor/cherenkov_glow");
    private static final ResourceLocation BUBBLE =
            ResourceLocation.fromNamespaceAndPath("ryzergen", "block/microreactor/bubble");
    private static final ResourceLocation WATER =
            ResourceLocation.fromNamespaceAndPath("ryzergen", "block/microreactor/water");

    /** The core axis, in model pixels. */
    private static final float AXIS = 8f;

    /**
     * Pool floor in model pixels: the bottom of the water wall and the height that stands for an
     * empty pool.
     */
    private static final float FLOOR = 8f;

    /** Water surface height when the pool is full, in model pixels. */
    private static final float FULL = 23.5f;

    /** Radius of the water cylinder. */
    private static final float WATER_R = 7.15f;
    private static final float CORE_Y = 8.6f;
    private static final float CORE_HEIGHT = 9.5f;

    /**
     * Rod lift heights in model pixels; render divides them by 16 to get block units.
     */
    private static final float RODS_RUNNING = 3.1f;
    private static final float RODS_OVERDRIVE = 7.6f;

    /** Fan centre, model pixels. */
    private static final float FAN_X = AXIS;
    /**
     * Equals the fan pivot used in render: 8 px and 24 px are the 0.5 and 1.5 block offsets there.
     */
    private static final float FAN_Y = 24f;

    /** Core rotation turns over this many ticks (~1.5 s). */
    private static final int TURN_TICKS = 30;
    /**
     * Gaps between core turns are TURN_GAP_MIN plus nextInt(TURN_GAP_SPREAD), so 300 to 799 ticks.
     */
    private static final int TURN_GAP_MIN = 300;
    private static final int TURN_GAP_SPREAD = 500;

    // Status palette.
    private static final int CHERENKOV = 0x46AFFF;
    /**
     * Plain RGB values; stripColour adds the opaque alpha byte.
     */
    private static final int CYAN = 0x35C8F5;
    private static final int AMBER = 0xF0A030;
    private static final int RED = 0xE8402F;
    private static final int STANDBY = 0x2A8FB0;
    private static final int DARK = 0x1B5A73;

    /**
     * Straight-up normal given to fullbright faces, so every one of them shades the same.
     */
    private static final float[] UP = {0f, 1f, 0f};

    public MicroreactorRenderer(BlockEntityRendererProvider.Context context) {
    }

    /**
     * Looks up a named group of quads from DATA; every draw call in render goes through here.
     */
    private static List<StationGeometry.Quad> group(String name) {
        return StationGeometry.group(DATA, name);
    }

    /** Per-reactor smoothed state (the renderer instance itself is a shared BER,
     *  so NONE lives here — it all hangs off the heart's clientAnimation). */
    private static final class Animation {
        /**
         * Each value with a Prev twin holds this tick's and last tick's value, so render can blend
         * them by the partial tick.
         */
        float rods, rodsPrev;
        float water = -1f, waterPrev;   // < 0: snap on first observation
        float glow, glowPrev;
        float heat, heatPrev;           // core-rod hot-lobe lerp
        float fan, fanPrev, fanSpeed;   // blade angle (deg) — speed eases a spool
        float coreAngle;                // core face orientation, deg about Y
        float turnFrom, turnTo;
        int turnTicks = -1;             // >= 0 while turning
        int nextTurn = TURN_GAP_MIN;
        boolean wasRunning;
        MicroreactorSlot meshSlot;      // slot the cached StationMesh was built at
    }

    /**
     * Creates the state on first use and attaches it to the heart, so each reactor keeps its own
     * copy while one renderer serves them all.
     */
    private static Animation animation(ReactorHeartBlockEntity be) {
        if (be.clientAnimation instanceof Animation a) return a;
        Animation a = new Animation();
        be.clientAnimation = a;
        return a;
    }

    /** Called every client tick per formed heart — the render path then only
     *  lerps, so the motion doesn't depend on frame rate. */
    public static void tick(ReactorHeartBlockEntity be) {
        Animation a = animation(be);
        ReactorHeartBlockEntity.Status status = be.status();
        boolean running = status.running();
        boolean overdrive = status.overdrive();

        // Prev values must be copied before any update, or render would blend between two copies
        // of the new value.
        a.rodsPrev = a.rods;
        a.waterPrev = a.water;
        a.glowPrev = a.glow;
        a.heatPrev = a.heat;
        a.fanPrev = a.fan;

        // Rods: rise slowly to the running or overdrive height, drop back quickly.
        float rodsTarget = !running ? 0f : overdrive ? RODS_OVERDRIVE : RODS_RUNNING;
        // Rods climb 0.15 px per tick but fall 1.2 px per tick. From 0 to the running height of
        // 3.1 takes 21 ticks, while dropping from 7.6 to 0 takes 7.
        a.rods = rodsTarget > a.rods
                ? Math.min(rodsTarget, a.rods + 0.15f)
                : Math.max(rodsTarget, a.rods - 1.2f);

        // Water: eased to the real level, never animated 0→1 on its own.
        float water = be.clientWater();
        // The first observation copies the real level into both fields, and the easing step below
        // then adds nothing. This keeps the water from rising visibly the first time a heart is
        // seen.
        if (a.water < 0f) a.waterPrev = a.water = water;
        a.water += (water - a.water) * 0.15f;

        // Glow comes up with a fuelled, flooded core and swells in overdrive;
        // it eases towards its target in both directions.
        float glowTarget = running && be.clientFuel() != 0 && water > 0f
                ? (overdrive ? 1.0f : 0.7f) : 0f;
        // On the tick the reactor starts, the glow jumps to 1.5 and then decays towards the
        // target. Towards 0.7, the first step gives 1.5 + (0.7 - 1.5) * 0.06 = 1.452.
        if (running && !a.wasRunning && glowTarget > 0f) a.glow = 1.5f; // first flash past the target
        a.wasRunning = running;
        // The rate is 6% of the remaining gap when above the target and 5% when below it.
        a.glow += (glowTarget - a.glow) * (a.glow > glowTarget ? 0.06f : 0.05f);

        // Heat ramps from 0 at 500 degrees to 1 at 1000 degrees.
        a.heat += (Mth.clamp((be.temperature() - 500) / 500f, 0f, 1f) - a.heat) * 0.10f;

        // While running with fuel, after a random gap the core turns 60 or 120
        // degrees in a random direction over TURN_TICKS, then parks exactly at
        // turnTo before the next gap is rolled.
        if (a.turnTicks >= 0) {
            // The turn ends exactly at turnTo. Java % keeps the sign, so the parked angle stays
            // between -360 and 360; for example -60 stays -60.
            if (++a.turnTicks >= TURN_TICKS) {
                a.coreAngle = a.turnTo % 360f;
                a.turnTicks = -1;
                a.nextTurn = TURN_GAP_MIN + RANDOM.nextInt(TURN_GAP_SPREAD);
            }
        } else if (running && be.clientFuel() != 0 && --a.nextTurn <= 0) {
            a.turnFrom = a.coreAngle;
            a.turnTo = a.coreAngle
                    + (RANDOM.nextBoolean() ? 60 : 120) * (RANDOM.nextBoolean() ? 1 : -1);
            a.turnTicks = 0;
        }

        // Fan spools up and down when the reactor starts / powers down — the
        // speed changes by at most 0.4 °/tick, never an instant snap.
        float speed = running ? (overdrive ? 30f : 20f) : 0f;
        // Speed changes by at most 0.4 per tick, so spooling from 0 to 20 degrees per tick takes
        // 50 ticks.
        a.fanSpeed += Mth.clamp(speed - a.fanSpeed, -0.4f, 0.4f);
        a.fan += a.fanSpeed;
        // Both angles are lowered by the same full-turn multiple, so the blend between them stays
        // continuous across the wrap.
        if (a.fan > 3600f) { a.fan -= 3600f; a.fanPrev -= 3600f; } // keep the angle small
    }

    /**
     * Shared by every reactor; it only picks the turn timing and direction.
     */
    private static final Random RANDOM = new Random();

    /** Segments around the water and glow cylinders. */
    private static final int SIDES = 24;

    /**
     * Blends a turn in progress by the partial tick. The curve gives 0 at t=0 and 1 at t=1 but
     * passes above 1 on the way. At t=0.8, u=-0.2 gives 1 - 0.0232 + 0.076 = 1.0528, so the core
     * swings about 5% past its target before settling.
     */
    private static float coreAngle(Animation a, float pt) {
        if (a.turnTicks < 0) return a.coreAngle;
        float t = Mth.clamp((a.turnTicks + pt) / TURN_TICKS, 0f, 1f);
        float c1 = 1.9f, c3 = c1 + 1f, u = t - 1f;
        float ease = 1f + c3 * u * u * u + c1 * u * u; // overshoot easeOutBack
        return a.turnFrom + (a.turnTo - a.turnFrom) * ease;
    }

    /**
     * Draws nothing for unformed slots or a heart without a level. All geometry is placed in the
     * structure frame with place, so which heart slot renders does not matter.
     */
    @Override
    public void render(ReactorHeartBlockEntity be, float pt, PoseStack ps,
                       MultiBufferSource buffers, int light, int overlay) {
        BlockState state = be.getBlockState();
        MicroreactorSlot slot = state.getValue(MicroreactorPartBlock.SLOT);
        if (!slot.isFormed() || be.getLevel() == null) return;
        Direction facing = state.getValue(MicroreactorPartBlock.FACING);
        Animation a = animation(be);

        boolean upper = slot == MicroreactorSlot.UPPER_FRONT || slot == MicroreactorSlot.UPPER_BACK;
        // Upper slots pass 1 and lower slots pass 2 to openLight, which returns the light used for
        // every part below.
        light = StationRenderer.openLight(be,
                upper ? 1 : 2, light);

        List<StationGeometry.Quad> staticQuads = group("static");
        // Without shaders the static body is baked into a cached mesh, rebuilt
        // when light, facing or slot change; with shaders it is drawn
        // immediately below instead.
        if (!StationMesh.shadersInUse()) {
            // The cached mesh is reused only while its light and facing match and it was built at
            // this slot. Any other change closes the stale mesh and bakes a new one.
            StationMesh mesh = be.clientMesh instanceof StationMesh m
                    && m.matches(light, facing) && a.meshSlot == slot ? m : null;
            if (mesh == null) {
                if (be.clientMesh instanceof StationMesh stale) stale.close();
                // The mesh is baked in a fresh PoseStack with only the slot and facing transform,
                // so draw needs just the current camera pose.
                PoseStack build = new PoseStack();
                place(build, slot, facing);
                mesh = StationMesh.build(staticQuads, build, light, facing);
                be.clientMesh = mesh;
                a.meshSlot = slot;
            }
            mesh.draw(ps.last().pose());
        }

        // Game time drives the strip blink and, plus the partial tick, the bubble motion.
        long now = be.getLevel().getGameTime();
        ReactorHeartBlockEntity.Status status = be.status();
        VertexConsumer solid = buffers.getBuffer(Sheets.cutoutBlockSheet());
        ps.pushPose();
        place(ps, slot, facing);

        if (StationMesh.shadersInUse())
            StationRenderer.draw(solid, ps, staticQuads, light);

        // Status strips + LED, coloured and lit by the current status.
        int lights = stripColour(status);
        // Fullbright light keeps lit strips glowing whatever the surroundings are.
        boolean lit = stripLit(status, now);
        drawAs(solid, ps, group("strips"), lit ? LightTexture.FULL_BRIGHT : light, lights);
        drawAs(solid, ps, group("status"), lit ? LightTexture.FULL_BRIGHT : light, lights);

        // Rods are lifted by their animated height.
        float rods = Mth.lerp(pt, a.rodsPrev, a.rods);
        ps.pushPose();
        // The rod height is in pixels and becomes a block offset, for example 3.1 px gives about
        // 0.19 blocks.
        ps.translate(0f, rods / 16f, 0f);
        StationRenderer.draw(solid, ps, group("rods"), light);
        ps.popPose();

        // Core: the turning frame and rods, glowing once heat builds up.
        int coreKind = be.clientFuel(); // 0: no fuel core loaded
        float heat = Mth.lerp(pt, a.heatPrev, a.heat);
        // A value of 0 means no core is loaded, so the frame and rods are skipped entirely. Value
        // 1 draws the normal rods, and other positive values draw the spent set.
        if (coreKind > 0) {
            ps.pushPose();
            // The core turns about the block centre, x = z = 0.5, which is the AXIS column at 8
            // px.
            ps.translate(0.5f, 0f, 0.5f);
            ps.mulPose(Axis.YP.rotationDegrees(coreAngle(a, pt)));
            ps.translate(-0.5f, 0f, -0.5f);
            StationRenderer.draw(solid, ps, group("core_frame"), light);
            // Above 0.05 heat the rods switch to the fullbright group tinted by heatColour.
            if (heat > 0.05f)
                drawAs(solid, ps, group("core_rods_hot"), LightTexture.FULL_BRIGHT, heatColour(heat));
            else
                StationRenderer.draw(solid, ps,
                        group(coreKind == 1 ? "core_rods" : "core_rods_spent"), light);
            ps.popPose();
        }

        // Fan: spins about Z around its hub.
        ps.pushPose();
        // The pivot sits at (0.5, 1.5) blocks, the fan hub at 8 px across and 24 px up.
        ps.translate(0.5f, 1.5f, 0f);
        ps.mulPose(Axis.ZP.rotationDegrees(Mth.lerp(pt, a.fanPrev, a.fan)));
        ps.translate(-0.5f, -1.5f, 0f);
        StationRenderer.draw(solid, ps, group("fan"), light);
        ps.popPose();

        // Water, glow and bubbles only once there is some water above the floor;
        // the glass layers are drawn after them in the same translucent buffer.
        VertexConsumer glass = buffers.getBuffer(Sheets.translucentCullBlockSheet());
        // Water height in pixels is FLOOR plus a 0..1 fraction of 15.5 px, so a fraction of 0.5
        // gives 15.75 px. max(0, …) keeps the -1 placeholder out of the height.
        float level = FLOOR + (FULL - FLOOR) * Mth.clamp(Mth.lerp(pt, a.waterPrev, Math.max(0f, a.water)), 0f, 1f);
        // Below 0.3 px of depth there is too little water to draw the column, glow or bubbles.
        if (level > FLOOR + 0.3f) {
            water(glass, ps, level, light);
            float glow = Mth.lerp(pt, a.glowPrev, a.glow);
            if (glow > 0.02f) glow(glass, ps, glow, level);
            bubbles(glass, ps, status, coreKind > 0, level, now + pt, light);
        }
        // Inner wall first, then the outer skin.
        StationRenderer.draw(glass, ps, group("glass_inner"), light);
        StationRenderer.draw(glass, ps, group("glass"), light);

        ps.popPose();
    }

    /** Moves the model frame from the slot to the structure origin and turns it
     *  to the facing. */
    private static void place(PoseStack ps, MicroreactorSlot slot, Direction facing) {
        // Gives the offset from this slot to the structure origin when the slot is at zero.
        net.minecraft.core.BlockPos o = slot.toOrigin(net.minecraft.core.BlockPos.ZERO, facing);
        ps.translate(o.getX(), o.getY(), o.getZ());
        ps.translate(0.5, 0, 0.5);
        // The model turns about the block centre by 180 minus the facing's yaw. Facing south (yaw
        // 0) turns it 180 degrees; facing north (yaw 180) leaves it unturned.
        ps.mulPose(Axis.YP.rotationDegrees(180f - facing.toYRot()));
        ps.translate(-0.5, 0, -0.5);
    }

    // --- status mapping ------------------------------------------------------

    private static int stripColour(ReactorHeartBlockEntity.Status status) {
        // The alpha byte makes the strip colour fully opaque.
        return 0xFF000000 | switch (status) {
            case ONLINE, DUMPING -> CYAN;
            case OVERDRIVE -> AMBER;
            case COOLANT_LOSS -> RED;
            case STANDBY -> STANDBY;
            default -> DARK;
        };
    }

    private static boolean stripLit(ReactorHeartBlockEntity.Status status, long now) {
        return switch (status) {
            case ONLINE, DUMPING, OVERDRIVE, STANDBY -> true;
            // On coolant loss the strips blink, lit for 5 ticks and then dark for 5.
            case COOLANT_LOSS -> (now / 5) % 2 == 0;
            default -> false;
        };
    }

    /** Core rod tint for heat 0..1: dark red through orange to near white. */
    private static int heatColour(float t) {
        int r, g, b;
        // Both branches give the same orange at t = 0.6, so the tint changes without a jump there.
        if (t < 0.6f) { // dark red -> glowing orange
            float k = t / 0.6f;
            r = Mth.lerpInt(k, 0x7A, 0xFF);
            g = Mth.lerpInt(k, 0x1A, 0x8A);
            b = Mth.lerpInt(k, 0x0A, 0x3C);
        } else {        // orange -> near white
            float k = (t - 0.6f) / 0.4f;
            r = 0xFF;
            g = Mth.lerpInt(k, 0x8A, 0xE6);
            b = Mth.lerpInt(k, 0x3C, 0xB0);
        }
        // Packs the colour as opaque ARGB.
        return 0xFF000000 | r << 16 | g << 8 | b;
    }

    // --- immediate emission ---------------------------------------------------

    /** Like {@code StationRenderer.draw}, but every face renders with the given
     *  tint and a hard 'up' normal when fullbright. */
    private static void drawAs(VertexConsumer b, PoseStack ps, List<StationGeometry.Quad> quads,
                               int packedLight, int colour) {
        // Positions come from the quads unchanged; only colour, light and normal are replaced.
        PoseStack.Pose pose = ps.last();
        boolean bright = packedLight == LightTexture.FULL_BRIGHT;
        for (StationGeometry.Quad q : quads) {
            float[] p = q.xyz(), uv = q.uv(), n = bright ? UP : q.normal();
            for (int i = 0; i < 4; i++)
                b.addVertex(pose, p[i * 3], p[i * 3 + 1], p[i * 3 + 2])
                        .setColor(colour).setUv(uv[i * 2], uv[i * 2 + 1])
                        .setOverlay(OverlayTexture.NO_OVERLAY).setLight(packedLight)
                        .setNormal(pose, n[0], n[1], n[2]);
        }
    }

    /** Water column up to height {@code y}: the inward-facing wall and the flat
     *  surface on top. */
    private static void water(VertexConsumer b, PoseStack ps, float y, int light) {
        // The water sprite is fetched from the block atlas each frame, and its U/V ranges are used
        // through getU/getV.
        TextureAtlasSprite sprite = Minecraft.getInstance().getTextureAtlas(InventoryMenu.BLOCK_ATLAS)
                .apply(WATER);

        int colour = 0xFFFFFFFF;
        // Only the inward-facing wall is drawn (outside false, inside true).
        cylinder(b, ps, sprite, WATER_R, FLOOR, y, colour, light, false, true);

        PoseStack.Pose pose = ps.last();
        // The surface is a fan of quads around the axis, each with its first and
        // last corner on the centre.
        for (int i = 0; i < SIDES; i++) {
            // Each segment spans 360/24 = 15 degrees.
            double a0 = 2 * Math.PI * i / SIDES, a1 = 2 * Math.PI * (i + 1) / SIDES;
            float[][] q = {
                    {AXIS, y, AXIS},
                    {AXIS + WATER_R * (float) Math.cos(a0), y, AXIS + WATER_R * (float) Math.sin(a0)},
                    {AXIS + WATER_R * (float) Math.cos(a1), y, AXIS + WATER_R * (float) Math.sin(a1)},
                    {AXIS, y, AXIS}
            };
            // U and V come from each corner's x and z in pixels, so the texture lies flat across
            // the surface.
            float[][] uv = new float[4][];
            for (int j = 0; j < 4; j++)
                uv[j] = new float[]{sprite.getU(q[j][0] / 16f), sprite.getV(q[j][2] / 16f)};
            // Both centre corners sit on one point, so each quad shows as a triangle of the fan.
            quad(b, pose, q, uv, UP, colour, light);
        }
    }

    /** Cherenkov glow: two fullbright shells around the core, cut off just below
     *  the water surface. */
    private static void glow(VertexConsumer b, PoseStack ps, float strength, float level) {
        TextureAtlasSprite sprite = Minecraft.getInstance().getTextureAtlas(InventoryMenu.BLOCK_ATLAS)
                .apply(GLOW);
        // radius, bottom, top, relative strength
        float[][] shells = {{3.7f, 9.1f, 18.6f, 1f}, {5.0f, 8.8f, 20.6f, 0.55f}};
        for (float[] shell : shells) {
            // Each shell is cut 0.2 px below the water surface, and skipped when less than 0.5 px
            // of it would remain.
            float top = Math.min(shell[2], level - 0.2f);
            if (top <= shell[1] + 0.5f) continue;
            // The alpha for the inner shell at strength 1.0 is 0.6 * 255 = 153. The outer shell,
            // at 0.55 of that, gets 84. The 1.5 start flash on the inner shell gives 230.
            int alpha = Math.round(Mth.clamp(strength * shell[3] * 0.6f, 0f, 1f) * 255f);
            // Drawn fullbright and on both faces, so the glow is seen from inside and outside.
            cylinder(b, ps, sprite, shell[0], shell[1], top, alpha << 24 | CHERENKOV, LightTexture.FULL_BRIGHT, true, true);
        }
    }

    /** Rising bubbles; more of them in overdrive and on coolant loss. */
    private static void bubbles(VertexConsumer b, PoseStack ps, ReactorHeartBlockEntity.Status status,
                                boolean core, float level, float time, int light) {
        // 16 bubbles on coolant loss, 14 in overdrive, 6 while otherwise running, and none when
        // stopped.
        int count = status == ReactorHeartBlockEntity.Status.COOLANT_LOSS ? 16
                : status == ReactorHeartBlockEntity.Status.OVERDRIVE ? 14 : status.running() ? 6 : 0;
        // Bubbles start above the core, or from the floor when coolant is lost.
        float from = status != ReactorHeartBlockEntity.Status.COOLANT_LOSS && core ? 17.6f : 9f;
        // Nothing is drawn when the start height is within 1 px of the surface.
        if (count == 0 || from >= level - 1f) return;
        for (int i = 0; i < count; i++) {
            // Periods cycle through 36, 42, 48, 54 and 60 ticks. The 17.3-tick offset per bubble
            // keeps them out of step.
            float period = 36 + i % 5 * 6;
            float phase = (time + i * 17.3f) % period / period;
            // Each bubble climbs from the start height to 0.5 px below the surface, then wraps
            // back to the start.
            float y = from + phase * (level - from - 0.5f);
            // The radius is 1 + ((i * 0.618) mod 1) * 4.4, so it stays between 1 and 5.4 px from
            // the axis.
            float r = 1f + i * 0.618f % 1f * 4.4f;
            // A slow sine sway of up to 0.3 radians is added to each bubble's fixed angle.
            float angle = i * 2.39996f + 0.3f * Mth.sin(time * 0.05f + i);
            float x = AXIS + r * Mth.cos(angle);
            float z = AXIS + r * Mth.sin(angle);
            // Half-sizes cycle through 0.18, 0.23 and 0.28 px.
            float s = 0.18f + 0.05f * (i % 3);
            StationRenderer.draw(b, ps,
                    StationGeometry.box(x - s, y - s, z - s, x + s, y + s, z + s, BUBBLE, false), light);
        }
    }

    /** Open cylinder around the axis from {@code y1} to {@code y2}, with faces
     *  pointing outward, inward or both. */
    private static void cylinder(VertexConsumer b, PoseStack ps, TextureAtlasSprite sprite, float r,
                                 float y1, float y2, int colour, int light, boolean outside, boolean inside) {
        PoseStack.Pose pose = ps.last();
        // The arc length of one segment in pixels. For the water radius of 7.15 it is about 1.87
        // px.
        float width = (float) (2 * Math.PI * r / SIDES);
        // Capped at 16 px so the V range never leaves the sprite; it maps from the bottom edge
        // upward.
        float height = Math.min(16f, y2 - y1);
        for (int i = 0; i < SIDES; i++) {
            double a0 = 2 * Math.PI * i / SIDES, a1 = 2 * Math.PI * (i + 1) / SIDES;
            double mid = (a0 + a1) / 2;
            float c0 = (float) Math.cos(a0), s0 = (float) Math.sin(a0);
            float c1 = (float) Math.cos(a1), s1 = (float) Math.sin(a1);
            float[][] q = {
                    {AXIS + r * c0, y2, AXIS + r * s0},
                    {AXIS + r * c0, y1, AXIS + r * s0},
                    {AXIS + r * c1, y1, AXIS + r * s1},
                    {AXIS + r * c1, y2, AXIS + r * s1}
            };
            // Segments walk along the texture, wrapping every 16 px without
            // running past its edge.
            float u0 = i * width % 16f;
            // For example, segment 8 at width 1.872 would start at 14.976 and run past 16, so it
            // is pulled back to 14.128.
            if (u0 + width > 16f) u0 = 16f - width;
            float[][] uv = {
                    {sprite.getU(u0 / 16f), sprite.getV((16f - height) / 16f)},
                    {sprite.getU(u0 / 16f), sprite.getV(1f)},
                    {sprite.getU((u0 + width) / 16f), sprite.getV(1f)},
                    {sprite.getU((u0 + width) / 16f), sprite.getV((16f - height) / 16f)}
            };
            // The outward normal points through the middle of the segment.
            float[] out = {(float) Math.cos(mid), 0f, (float) Math.sin(mid)};
            if (inside) quad(b, pose, q, uv, new float[]{-out[0], 0f, -out[2]}, colour, light);
            if (outside) quad(b, pose, q, uv, out, colour, light);
        }
    }

    /** Emits a quad in pixel units, reversing its winding when needed so it
     *  faces {@code facing}. */
    private static void quad(VertexConsumer b, PoseStack.Pose pose, float[][] pts, float[][] uv, float[] facing,
                             int colour, int light) {
        // Sums the corners' normal in the manner of Newell's method, giving a vector set by the
        // corner winding.
        float nx = 0f, ny = 0f, nz = 0f;
        for (int i = 0; i < 4; i++) {
            float[] p = pts[i], q = pts[(i + 1) % 4];
            nx += (p[1] - q[1]) * (p[2] + q[2]);
            ny += (p[2] - q[2]) * (p[0] + q[0]);
            nz += (p[0] - q[0]) * (p[1] + q[1]);
        }
        // When that normal points away from facing, the corners are emitted in reverse order so
        // the quad faces the wanted way.
        boolean flip = nx * facing[0] + ny * facing[1] + nz * facing[2] < 0f;
        float[] n = light == LightTexture.FULL_BRIGHT ? UP : facing;
        for (int j = 0; j < 4; j++) {
            int i = flip ? 3 - j : j;
            // Pixel coordinates become block units here, so every caller passes pixels.
            b.addVertex(pose, pts[i][0] / 16f, pts[i][1] / 16f, pts[i][2] / 16f)
                    .setColor(colour).setUv(uv[i][0], uv[i][1])
                    .setOverlay(OverlayTexture.NO_OVERLAY).setLight(light)
                    .setNormal(pose, n[0], n[1], n[2]);
        }
    }

    @Override
    public AABB getRenderBoundingBox(ReactorHeartBlockEntity be) {
        BlockState state = be.getBlockState();
        MicroreactorSlot slot = state.getValue(MicroreactorPartBlock.SLOT);
        // An unformed heart only needs its own block.
        if (!slot.isFormed()) return new AABB(be.getBlockPos());
        Direction facing = state.getValue(MicroreactorPartBlock.FACING);
        BlockPos origin = slot.toOrigin(be.getBlockPos(), facing);
        BlockPos far = MicroreactorSlot.UPPER_BACK.fromOrigin(origin, facing);
        // The box spans from the structure origin to the upper-back slot, grown by one block on
        // every side.
        return new AABB(origin).minmax(new AABB(far)).inflate(1.0);
    }

    @Override
    public boolean shouldRenderOffScreen(ReactorHeartBlockEntity be) {
        // Returning true keeps the reactor drawn when the heart block itself is out of view.
        return true;
    }

    /**
     * The renderer is drawn out to 96 blocks.
     */
    public int getViewDistance() {
        return 96;
    }
}
