package com.pelvilor.ryzergen.client.terminal;

import com.pelvilor.ryzergen.machine.fission.StationReactor;
import com.pelvilor.ryzergen.registry.ModSounds;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.sounds.SoundEvent;
import net.neoforged.neoforge.registries.DeferredHolder;

/**
 * UI sound cues of the terminal console.
 *
 * <p>Cues without a delay play at once; delayed cues are queued and fired by
 * {@link #update()} once they are due. While muted, nothing is played.</p>
 */
public final class ConsoleSounds {
    /**
     * Queued cue; `at` is the wall-clock time in milliseconds at which it becomes due.
     */
    private record Queued(long at, Supplier<SoundEvent> sound, float pitch, float volume) {}

    /** Semitone offsets of a major pentatonic scale. */
    private static final int[] SCALE = {0, 2, 4, 7, 9};

    private final List<Queued> queue = new ArrayList<>();
    private boolean muted;

    public void mute(boolean muted) {
        this.muted = muted;
    }

    private void play(Supplier<SoundEvent> sound, float pitch, float volume, int delayMs) {
        if (delayMs <= 0) {
            if (!muted) {
                Minecraft.getInstance().getSoundManager()
                    .play(SimpleSoundInstance.forUI(sound.get(), pitch, volume));
            }
            return;
        }
        // Delayed cues are queued even while muted. The mute flag is checked only when a cue
        // fires, so what matters is the mute state at that moment.
        queue.add(new Queued(System.currentTimeMillis() + delayMs, sound, pitch, volume));
    }

    /** Fires the queued cues that are due. */
    public void update() {
        long now = System.currentTimeMillis();
        // Walks backwards so that remove(i) only shifts entries that have already been visited.
        for (int i = queue.size() - 1; i >= 0; i--) {
            Queued q = queue.get(i);
            if (q.at() <= now) {
                queue.remove(i);
                // Zero delay makes it play at once, subject to the current mute state, rather than
                // queueing it again.
                play(q.sound(), q.pitch(), q.volume(), 0);
            }
        }
    }

    /** A soft tick. */
    public void tick() {
        play(ModSounds.CONSOLE_TICK, 1.0f, 0.35f, 0);
    }

    /** Seating a component channel; any other channel plays the clear cue. */
    public void place(StationReactor.Channel part) {
        // Any channel other than these three plays the clear cue.
        DeferredHolder<SoundEvent, SoundEvent> s = switch (part) {
            case FUEL -> ModSounds.CONSOLE_PLACE_FUEL;
            case MODERATOR -> ModSounds.CONSOLE_PLACE_GRAPHITE;
            case COOLANT -> ModSounds.CONSOLE_PLACE_WATER;
            default -> ModSounds.CONSOLE_CLEAR;
        };
        play(s, 1.0f, 0.6f, 0);
    }

    /** Sounds degree {@code k} of the scale at the given volume after a delay — an arrangement's atom. */
    public void note(int k, float volume, int delayMs) {
        // Five degrees make an octave; floorDiv and floorMod keep negative k correct. k = 7 gives
        // 12 + 4 = 16 semitones, and k = -1 gives -12 + 9 = -3.
        int semis = 12 * Math.floorDiv(k, 5) + SCALE[Math.floorMod(k, 5)];
        // Up to 24 semitones the base sample is used, with 12 as pitch 1.0 and 24 as 2.0. Above
        // that the high sample is used, with pitch taken from 24. For example, 28 gives 2^(4/12) ≈
        // 1.26.
        if (semis <= 24) {
            play(ModSounds.CONSOLE_NOTE, (float) Math.pow(2, (semis - 12) / 12.0), volume, delayMs);
        } else {
            play(ModSounds.CONSOLE_NOTE_HIGH, (float) Math.pow(2, (semis - 24) / 12.0), volume, delayMs);
        }
    }

    public void down() {
        play(ModSounds.CONSOLE_DOWN, 1.0f, 0.5f, 0);
    }

    public void buzz() {
        play(ModSounds.CONSOLE_BUZZ, 1.0f, 0.5f, 0);
    }

    /** One rising note per star, two scale degrees apart and 90 ms after each other. */
    public void star(int stars) {
        for (int k = 0; k < stars; k++) {
            // The first star is degree 10, which is 24 semitones, pitch 2.0 on the base sample.
            // The second is degree 12, which is 28 semitones and moves to the high sample.
            note(10 + k * 2, 0.7f, k * 90);
        }
    }

    public void fanfare() {
        play(ModSounds.CONSOLE_FANFARE, 1.0f, 0.8f, 0);
    }

    public void inject() {
        play(ModSounds.CONSOLE_INJECT, 1.0f, 0.7f, 0);
    }

    public void eject() {
        play(ModSounds.CONSOLE_EJECT, 1.0f, 0.7f, 0);
    }
}
