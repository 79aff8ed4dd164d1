package com.pelvilor.ryzergen.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.pelvilor.ryzergen.machine.AnimatedMachine;
import com.pelvilor.ryzergen.machine.MachineClock;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.resources.model.ModelResourceLocation;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/**
 * Client-side register of machine animations: for each machine id, the moving parts and glowing
 * faces the renderer draws and the particles it puffs while working. A machine absent from the
 * maps gets no extra rendering or particles.
 */
public final class MachineMotion {
    private MachineMotion() {}

    // --- Output vocabulary ----------------------------------------------------------

    /**
     * A per-frame snapshot of a machine's {@link MachineClock}, plus the world time used for
     * flicker and breathing effects. {@link #cycle} derives any repeating phase from {@link #beat}.
     */
    public record Clock(float spin, double beat, float heat, MachineClock.Look look, float time) {
        static Clock of(AnimatedMachine core, float partialTick, Level level) {
            MachineClock clock = core.clock();
            // Game time is wrapped at 24000 so the float keeps enough precision for the partial
            // tick. With no level, time stays 0 and flicker and breathing effects freeze.
            float time = level == null ? 0 : level.getGameTime() % 24_000 + partialTick;
            return new Clock(clock.spin(), clock.beat(partialTick), clock.heat(), clock.look(), time);
        }

        /**
         * Position (0..1) in a cycle of {@code period} beats, offset by {@code phase}.
         */
        public float cycle(float period, float phase) {
            // Java's % keeps the sign of the dividend, so a negative beat or phase gives a
            // negative remainder; the next line shifts it into 0..1. Example: beat 40, period 30,
            // phase 0.5 gives 1.333 + 0.5 = 1.833, so 0.833.
            double cycle = (beat / period + phase) % 1.0;
            return (float) (cycle < 0 ? cycle + 1 : cycle);
        }
    }

    /**
     * A glowing quad on the given faces of a box (sixteenths), filled from {@code y1} up towards
     * {@code y2} by {@link Fill} and coloured by {@link Shine}.
     */
    public record Glow(
            ResourceLocation texture,
            float x1, float y1, float z1,
            float x2, float y2, float z2,
            Set<Direction> faces, Fill fill, Shine shine) implements Element {}

    /**
     * A moving part: a standalone baked model posed by a {@link Move}. {@link #warm} parts pick up
     * extra light and a warm tint from the machine's heat.
     */
    public record Part(ModelResourceLocation model, Move move, boolean warm) implements Element {}

    public sealed interface Element permits Part, Glow {}

    /** Applies a part's pose this frame, inside the machine's facing rotation. */
    @FunctionalInterface
    public interface Move {
        void apply(PoseStack pose, Clock clock);
    }

    // --- Rigs -----------------------------------------------------------------------

    /** Spin the part about {@code axis} through its pivot {@code (x, y, z)} (sixteenths), {@code degrees} per beat. */
    public static Move spin(Axis axis, float x, float y, float z, float degrees) {
        return (pose, clock) -> {
            // Translate to the pivot, rotate, then translate back, so the part turns about the
            // pivot rather than the block origin. The order of these three calls matters.
            pose.translate(x / 16, y / 16, z / 16);
            // The angle is reduced modulo 360 while still a double, so a large beat doesn't lose
            // precision in the float cast. Example: 14 degrees per beat at beat 30 is 420, which
            // becomes 60.
            pose.mulPose(axis.rotationDegrees((float) (clock.beat() * degrees % 360)));
            pose.translate(-x / 16, -y / 16, -z / 16);
        };
    }

    /**
     * Translate the part by {@code amount(clock) * (dx, dy, dz)} sixteenths.
     */
    public static Move slide(float dx, float dy, float dz, Fill amount) {
        return (pose, clock) -> {
            float out = amount.to(clock);
            pose.translate(dx * out / 16, dy * out / 16, dz * out / 16);
        };
    }

    /** A fraction derived from the clock, e.g. how far a part is out or how full a glow is. */
    @FunctionalInterface
    public interface Fill {
        float to(Clock clock);
    }

    /** The ARGB colour of a glow this frame; zero alpha hides it. */
    @FunctionalInterface
    public interface Shine {
        int argb(Clock clock);
    }

    /** The pump stroke over a 0..1 cycle position: smooth rise, hold, falling release, rest. */
    static float pumpStroke(float t) {
        // Each piece meets the next at the same value (1 at 0.5, 1 at 0.65, 0 at 0.85), so the
        // stroke has no jumps. The release is 1 - u² over a 0.2-wide window.
        if (t < 0.5f) return smooth(t / 0.5f);                 // rising
        else if (t < 0.65f) return 1f;                         // held at the top
        else if (t < 0.85f) return 1f - (t - 0.65f) / 0.2f * ((t - 0.65f) / 0.2f);
        else return 0f;                                        // at rest
    }

    /** A swell that eases out to full, holds, then smoothly fades back. */
    static float pulse(float t) {
        // The ease-out u(2 - u) reaches 1 at t = 0.25. The fade ends at 0 when t = 1, matching the
        // start of the next cycle.
        if (t < 0.25f) return (t / 0.25f) * (2 - (t / 0.25f));
        else if (t < 0.4f) return 1f;
        else return 1f - smooth((t - 0.4f) / 0.6f);
    }

    /** Rest for most of the cycle, then rise, hold and lower again. */
    static float harvest(float t) {
        // All joins are continuous: the rise spans 0.6..0.7 and the lowering spans 0.8..0.92.
        if (t < 0.6f) return 0f;                               // resting
        else if (t < 0.7f) return smooth((t - 0.6f) / 0.1f);
        else if (t < 0.8f) return 1f;                          // fully raised
        else if (t < 0.92f) return 1f - smooth((t - 0.8f) / 0.12f);
        else return 0f;                                        // resting again
    }

    /**
     * Smoothstep: 0 maps to 0 and 1 maps to 1, with zero slope at both ends. Input is not clamped,
     * so callers must pass 0..1.
     */
    private static float smooth(float fill) {
        return fill * fill * (3 - 2 * fill);
    }

    // --- The registry -----------------------------------------------------------------

    private static final Map<String, List<Element>> ELEMENTS = new HashMap<>();
    private static final Map<String, List<Puff>> PUFFS = new HashMap<>();

    /**
     * Static initialisers run in textual order, so each part constant must be declared before the
     * static block that uses it.
     */
    public static final ModelResourceLocation CORE_CRACKER_FLYWHEEL = part("core_cracker_flywheel");
    static {
        ELEMENTS.put("core_cracker", List.of(
                new Part(CORE_CRACKER_FLYWHEEL, spin(Axis.XP, 0, 7.5f, 8, 14), false),
                lamp(8.5f, 2.25f)));
        PUFFS.put("core_cracker", List.of(new Puff(
                new BlockParticleOption(ParticleTypes.FALLING_DUST, Blocks.GRAY_CONCRETE_POWDER.defaultBlockState()),
                8, 2.5f, 1.2f, 2.5f, 0, 4)));
    }

    public static final ModelResourceLocation FUEL_FABRICATOR_RAM = part("fuel_fabricator_ram");
    static {
        // Cosine stroke while spinning; the ram rests fully raised when stopped.
        ELEMENTS.put("fuel_fabricator", List.of(
            new Part(FUEL_FABRICATOR_RAM, slide(0, 1.5f, 0, clock ->
                1f - clock.spin() * (1f - Mth.cos((((float) (clock.beat() * 14 % 360)) * Mth.DEG_TO_RAD))) / 2f), false),
        lamp(6.5f, 1.25f)));
        PUFFS.put("fuel_fabricator", List.of(new Puff(
                ParticleTypes.WHITE_ASH, 8, 9.75f, 8, 2, 0.005f, 6)));
    }

    static {
        // Two columns whose glow follows the pump stroke, never dropping below a thin base.
        List<Element> lithium = new ArrayList<>();
        ResourceLocation column = texture("lithium_extractor/column_on");
        // The 0.08 floor only shows while spin is at least 0.02, because whileWorking hides the
        // glow below that.
        Fill stroke = clock -> Math.max(0.08f, clock.spin() * pumpStroke(clock.cycle(80, 0)));
        for (float x : new float[] {5f, 11f}) {
            // The east/west quads use a 4-wide, 4-deep box, while the north/south quads use 3 wide
            // and 5 deep. That is why each column needs two glows.
            lithium.add(new Glow(column, x - 2, 5, 7, x + 2, 14, 11,
                    EnumSet.of(Direction.WEST, Direction.EAST), stroke, MachineMotion::whileWorking));
            lithium.add(new Glow(column, x - 1.5f, 5, 6.5f, x + 1.5f, 14, 11.5f,
                    EnumSet.of(Direction.NORTH, Direction.SOUTH), stroke, MachineMotion::whileWorking));
        }
        lithium.add(lamp(8.5f, 1f));
        // The list is copied so callers of of() get an unmodifiable list, like the other entries.
        ELEMENTS.put("lithium_extractor", List.copyOf(lithium));
        PUFFS.put("lithium_extractor", List.of(new Puff(
                ParticleTypes.BUBBLE_POP, 8, 5.1f, 9.5f, 5, 0, 3)));
    }

    static {
        // Two columns pulsing half a cycle apart.
        List<Element> monazite = new ArrayList<>();
        ResourceLocation column = texture("monazite_processor/column_on");
        float[] lefts = {1.5f, 12.5f};
        for (int i = 0; i < lefts.length; i++) {
            // The lambda needs an effectively final value, and i is not one, so the phase is
            // copied into a per-iteration local.
            float phase = i * 0.5f;
            monazite.add(new Glow(column, lefts[i], 9, 2, lefts[i] + 2, 15, 4,
                    EnumSet.of(Direction.NORTH, Direction.SOUTH, Direction.WEST, Direction.EAST),
                    clock -> clock.spin() * (0.3f + 0.7f * pulse(clock.cycle(30, phase))),
                    MachineMotion::whileWorking));
        }
        monazite.add(lamp(6.5f, 1.25f));
        ELEMENTS.put("monazite_processor", List.copyOf(monazite));
        PUFFS.put("monazite_processor", List.of(new Puff(
                ParticleTypes.WHITE_SMOKE, 8, 15.4f, 4.3f, 3, 0.01f, 14)));
    }

    public static final ModelResourceLocation ELECTROREFINER_BASKET = part("electrorefiner_basket");
    public static final ModelResourceLocation ELECTROREFINER_CATHODE = part("electrorefiner_cathode");
    static {
        ELEMENTS.put("electrorefiner", List.of(
                // the basket turns slowly; the cathode lifts once per long cycle
                new Part(ELECTROREFINER_BASKET, spin(Axis.YP, 8, 0, 6.5f, 3), true),
                new Part(ELECTROREFINER_CATHODE, slide(0, 1.25f, 0, clock ->
                        clock.spin() * harvest(clock.cycle(200, 0))), true),
                // molten salt surface and heater glow with the machine's heat
                new Glow(texture("electrorefiner/salt_molten"), 2.75f, 9.25f, 2.75f, 13.25f, 9.25f, 10.25f,
                        EnumSet.of(Direction.UP), clock -> 1f, clock -> hot(clock, 1f)),
                new Glow(texture("electrorefiner/heater"), 1.5f, 7.8f, 1.5f, 14.5f, 7.8f, 11.5f,
                        EnumSet.of(Direction.UP), clock -> 1f, clock -> hot(clock, 0.85f)),
                lamp(5.5f, 1.25f)));
        PUFFS.put("electrorefiner", List.of(new Puff(
                ParticleTypes.WHITE_SMOKE, 4, 15.75f, 3.25f, 0, 0.02f, 6)));
    }

    public static final ModelResourceLocation INTAKE_PUMP_COUPLING = part("intake_pump_coupling");
    static {
        ELEMENTS.put("intake_pump", List.of(
                new Part(INTAKE_PUMP_COUPLING, spin(Axis.YP, 8, 0, 8, 20), false)));
        PUFFS.put("intake_pump", List.of(new Puff(
                ParticleTypes.DRIPPING_WATER, 8, 2.9f, 0.4f, 1, 0, 20)));
    }

    public static final ModelResourceLocation REPROCESSOR_FAN = part("reprocessor_fan");
    static {
        ELEMENTS.put("reprocessor", List.of(
                new Part(REPROCESSOR_FAN, spin(Axis.XP, 0, 8, 8, 24), false)));
        PUFFS.put("reprocessor", List.of(new Puff(
                ParticleTypes.WHITE_SMOKE, 4.5f, 31.2f, 4.5f, 0.5f, 0.012f, 12)));
    }

    static {
        ELEMENTS.put("electric_alloy_smelter", List.of(lamp(12.5f, 8.5f)));
        PUFFS.put("electric_alloy_smelter", List.of(new Puff(
                ParticleTypes.LAVA, 8, 11.1f, 6.0f, 2, 0, 30)));
        // The alloy_smelter has puffs but no elements, so it is not drawn by MachinePartsRenderer,
        // yet tick still spawns its smoke.
        PUFFS.put("alloy_smelter", List.of(new Puff(
                ParticleTypes.SMOKE, 8, 16.2f, 8, 1.5f, 0.02f, 4)));
    }

    public static List<Element> of(String motionId) {
        // An unknown id gives an empty list, and the renderer then draws nothing.
        return ELEMENTS.getOrDefault(motionId, List.of());
    }

    /** Every part model, so they can be registered as standalone models. */
    public static List<ModelResourceLocation> models() {
        // Only Part elements are collected. A model shared by two machines would be listed twice,
        // because duplicates are not removed.
        List<ModelResourceLocation> models = new ArrayList<>();
        for (List<Element> list : ELEMENTS.values())
            for (Element element : list)
                if (element instanceof Part part) models.add(part.model());
        return models;
    }

    // --- The exhaust loop ------------------------------------------------------------

    /**
     * Advances the machine's animation clock (see {@link MachineClock#animate}) and, while working,
     * spawns its puffs, placed with the same facing turn the renderer uses for the parts.
     */
    public static void tick(Level level, BlockPos pos, BlockState state, AnimatedMachine core, boolean working) {
        // The clock advances every tick, including when the machine is not working or has no
        // puffs. That is why this call comes before the early return.
        core.clock().animate(working);
        List<Puff> puffs = PUFFS.get(core.motionId());
        if (puffs == null || !working) return;

        Direction facing = state.getValue(HorizontalDirectionalBlock.FACING);
        for (Puff puff : puffs) {
            // every must be at least 1, since nextInt throws for a bound of 0. For example, every
            // 4 gives a 1 in 4 chance per tick.
            if (level.random.nextInt(puff.every()) != 0) continue;   // on average once every `every` ticks
            // The offset is uniform in [-spread, spread) sixteenths on each horizontal axis.
            float spread_x = (level.random.nextFloat() * 2 - 1) * puff.spread();
            float spread_z = (level.random.nextFloat() * 2 - 1) * puff.spread();
            Vec3 origin = place(pos, facing, puff.x() + spread_x, puff.y(), puff.z() + spread_z);
            // Horizontal drift stays within ±0.005; vertical speed is the puff's rise.
            level.addParticle(puff.particle(), origin.x, origin.y, origin.z,
                       (level.random.nextFloat() - 0.5f) * 0.01f, puff.rise(),
                    (level.random.nextFloat() - 0.5f) * 0.01f);
        }
    }

    /** An authored point (sixteenths) turned by the block's facing, in world coordinates. */
    private static Vec3 place(BlockPos pos, Direction facing, float x, float y, float z) {
        // offset from the block centre, rotated about +y like the renderer's facing turn
        double dx = x / 16 - 0.5, dz = z / 16 - 0.5;
        // This is the same angle expression as the renderer's mulPose, so puffs line up with the
        // turned parts. Facing north (yRot 180) gives 0; facing south gives 180.
        double rad = Math.toRadians(-(((int) facing.toYRot() + 180) % 360));
        double cos = Math.cos(rad), sin = Math.sin(rad);
        // This is a rotation about +y applied to the offset from the block centre, then moved back
        // to world coordinates.
        return new Vec3(pos.getX() + 0.5 + dx * cos + dz * sin,
                pos.getY() + y / 16,
                pos.getZ() + 0.5 - dx * sin + dz * cos);
    }

    // The status lamp: a small north-facing quad coloured by the machine's look.
    private static Glow lamp(float top, float z) {
        // The lamp is a 1×1 quad spanning x 4.5..5.5 and top - 1 to top, at depth z, always fully
        // filled.
        return new Glow(texture("family/lamp"), 4.5f, top - 1f, z, 5.5f, top, z,
                EnumSet.of(Direction.NORTH), clock -> 1f, MachineMotion::lampColour);
    }

    /** Full white while spinning, hidden once spin is ~0. */
    private static int whileWorking(Clock clock) {
        // -1 is 0xFFFFFFFF, which is opaque white.
        return clock.spin() < 0.02f ? 0 : -1;
    }

    /**
     * Heat glow colour: brightness follows {@link MachineClock#heat}, and a starved machine flickers.
     */
    private static int hot(Clock clock, float brightness) {
        float heat = clock.heat();
        // Below 0.02 heat the glow is hidden entirely.
        if (heat < 0.02f) return 0;
        // Starved flicker: the product of two sines at unrelated rates gives an irregular but continuous wobble.
        if (clock.look() == MachineClock.Look.STARVED)
            heat *= 0.8f + 0.2f * Mth.sin(clock.time() * 0.9f) * Mth.sin(clock.time() * 2.3f);
        float hot = heat * brightness;
        // Alpha reaches full at heat 0.2. Example: heat 0.1 gives round(127.5) = 128.
        int alpha = Math.round(Math.min(1f, heat * 5f) * 255);
        // Warm ramp: green and blue fall off faster than red as the heat drops.
        return argb(alpha, hot, hot * (float) Math.sqrt(hot), hot * hot);
    }

    /**
     * The status lamp colour per look; STARVED is the only flashing state.
     */
    private static int lampColour(Clock clock) {
        return switch (clock.look()) {
            case OFF -> 0;                                             // unlit
            case WORKING -> 0xFF5BEA74;                                       // steady green
            case STANDBY -> {
                // slow amber breathing
                float breath = 0.35f + 0.65f * (0.5f + 0.5f * Mth.cos(clock.time() * (float) Math.PI * 2 / 50f));
                yield argb(255, breath * 0.94f, breath * 0.63f, breath * 0.19f);
            }
            // The lamp is lit for 5 ticks, then off for 5. Time is never negative, so the int cast
            // floors.
            case STARVED -> (int) (clock.time() / 5f) % 2 == 0 ? 0xFFFF4A3C : 0;   // red flashing
        };
    }

    private static int argb(int a, float r, float g, float b) {
        // a must be within 0..255 to fit the top byte; colour channels are clamped by channel().
        return a << 24 | channel(r) << 16 | channel(g) << 8 | channel(b);
    }

    private static int channel(float c) {
        return Mth.clamp(Math.round(c * 255), 0, 255);
    }

    // --- Internals --------------------------------------------------------------------

    private static ModelResourceLocation part(String name) {
        return ModelResourceLocation.standalone(
                ResourceLocation.fromNamespaceAndPath("ryzergen", "block/" + name));
    }

    private static ResourceLocation texture(String path) {
        return ResourceLocation.fromNamespaceAndPath("ryzergen", "block/machine/" + path);
    }

    /** A particle source spawned while working, at an authored point with random horizontal spread. */
    public record Puff(ParticleOptions particle, float x, float y, float z,
                       float spread, float rise, int every) {}
}
