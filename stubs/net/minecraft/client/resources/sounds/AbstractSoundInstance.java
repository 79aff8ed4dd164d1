// Stand-in for Minecraft's base sound instance: the fields a sound is played with.
package net.minecraft.client.resources.sounds;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;

public abstract class AbstractSoundInstance implements SoundInstance {
    protected final ResourceLocation location;
    protected float volume = 1;
    protected float pitch = 1;
    protected double x;
    protected double y;
    protected double z;
    protected boolean looping;
    protected int delay;

    protected AbstractSoundInstance(SoundEvent sound, SoundSource source, RandomSource random) {
        // The source and the random are not kept here, while Minecraft's instance stores both.
        this.location = sound.getLocation();
    }

    @Override
    public String toString() {
        return location + (looping ? " (looping)" : "") + String.format(" volume %.2f pitch %.2f", volume, pitch);
    }
}
