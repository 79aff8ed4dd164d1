// Stand-in for Minecraft's sound engine: nothing is heard; what plays is recorded, and ticking sounds are
// ticked until they stop.
package net.minecraft.client.sounds;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;

public class SoundManager {
    private final List<SoundInstance> playing = new ArrayList<>();
    /** Every sound started, oldest first. */
    public final List<SoundInstance> played = new ArrayList<>();

    public void play(SoundInstance sound) {
        played.add(sound);
        if (sound instanceof AbstractTickableSoundInstance) playing.add(sound);
    }

    /**
     * Only ticking sounds count as active here, while Minecraft also reports one-shot sounds that
     * are still playing.
     */
    public boolean isActive(SoundInstance sound) {
        return playing.contains(sound);
    }

    /** One client tick: each ticking sound ticks, and those that stopped are gone. */
    public void tick() {
        for (SoundInstance sound : List.copyOf(playing)) {
            AbstractTickableSoundInstance ticking = (AbstractTickableSoundInstance) sound;
            if (!ticking.isStopped()) ticking.tick();
            if (ticking.isStopped()) playing.remove(sound);
        }
    }
}
