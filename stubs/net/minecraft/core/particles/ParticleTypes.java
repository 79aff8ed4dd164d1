// Stand-in for Minecraft's vanilla particles, those the mod shows.
package net.minecraft.core.particles;

/**
 * These are plain objects here, not entries of a particle registry as in Minecraft.
 */
public final class ParticleTypes {
    public static final ParticleType<BlockParticleOption> FALLING_DUST = new ParticleType<>("falling_dust");
    public static final SimpleParticleType WHITE_ASH = new SimpleParticleType("white_ash");
    public static final SimpleParticleType BUBBLE_POP = new SimpleParticleType("bubble_pop");
    public static final SimpleParticleType WHITE_SMOKE = new SimpleParticleType("white_smoke");
    public static final SimpleParticleType DRIPPING_WATER = new SimpleParticleType("dripping_water");
    public static final SimpleParticleType LAVA = new SimpleParticleType("lava");
    public static final SimpleParticleType SMOKE = new SimpleParticleType("smoke");
    public static final SimpleParticleType LARGE_SMOKE = new SimpleParticleType("large_smoke");
    public static final SimpleParticleType ELECTRIC_SPARK = new SimpleParticleType("electric_spark");
    public static final SimpleParticleType CLOUD = new SimpleParticleType("cloud");

    private ParticleTypes() {}
}
