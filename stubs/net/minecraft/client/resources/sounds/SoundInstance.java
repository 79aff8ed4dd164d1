// Stand-in for Minecraft's sound instance: a sound the client plays.
package net.minecraft.client.resources.sounds;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;

public interface SoundInstance {
    ResourceLocation getLocation();

    float getVolume();

    float getPitch();

    static RandomSource createUnseededRandom() {
        return RandomSource.create();
    }
}
