// Stand-in for Minecraft's host type: a particle to show.
package net.minecraft.core.particles;

public interface ParticleOptions {
}
