/*
 * Registers the mod's sound events in the "ryzergen" namespace, with one holder for each cue used
 * by the mega drill, the control terminal and the running station. Every event is created as
 * variable-range, so how far it carries follows the volume it is played at rather than a fixed
 * distance. Each registered name is the key under which the namespace's sounds.json gives the
 * event its audio, so renaming one here means renaming it there too.
 */
package com.pelvilor.ryzergen.registry;

import net.minecraft.core.registries.Registries;
import net.minecraft.sounds.SoundEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/** The mod's sounds. */
public final class ModSounds {
    /**
     * These holders resolve only once this register has run on an event bus; calling get() on any
     * of them before then fails.
     */
    public static final DeferredRegister<SoundEvent> SOUNDS = DeferredRegister.create(Registries.SOUND_EVENT, "ryzergen");

    /** The mega drill: its charge hum, the fire clips cut for 1x, 2x and 4x speed, and the burst. */
    public static final DeferredHolder<SoundEvent, SoundEvent> MEGA_DRILL_CHARGE = SOUNDS.register("mega_drill_charge", SoundEvent::createVariableRangeEvent);
    /**
     * This is the 1x fire clip, and the _x2 and _x4 entries are its faster cuts. Changing speed
     * therefore means choosing a different event from these three rather than a different clip
     * within one event.
     */
    public static final DeferredHolder<SoundEvent, SoundEvent> MEGA_DRILL_FIRE = SOUNDS.register("mega_drill_fire", SoundEvent::createVariableRangeEvent);
    public static final DeferredHolder<SoundEvent, SoundEvent> MEGA_DRILL_FIRE_X2 = SOUNDS.register("mega_drill_fire_x2", SoundEvent::createVariableRangeEvent);
    public static final DeferredHolder<SoundEvent, SoundEvent> MEGA_DRILL_FIRE_X4 = SOUNDS.register("mega_drill_fire_x4", SoundEvent::createVariableRangeEvent);
    public static final DeferredHolder<SoundEvent, SoundEvent> MEGA_DRILL_BURST = SOUNDS.register("mega_drill_burst", SoundEvent::createVariableRangeEvent);

    /** The Station Control Terminal's console cues, and the station's hum while its core runs. */
    public static final DeferredHolder<SoundEvent, SoundEvent> CONSOLE_TICK = SOUNDS.register("console_tick", SoundEvent::createVariableRangeEvent);
    public static final DeferredHolder<SoundEvent, SoundEvent> CONSOLE_PLACE_FUEL = SOUNDS.register("console_place_fuel", SoundEvent::createVariableRangeEvent);
    public static final DeferredHolder<SoundEvent, SoundEvent> CONSOLE_PLACE_GRAPHITE = SOUNDS.register("console_place_graphite", SoundEvent::createVariableRangeEvent);
    public static final DeferredHolder<SoundEvent, SoundEvent> CONSOLE_PLACE_WATER = SOUNDS.register("console_place_water", SoundEvent::createVariableRangeEvent);
    public static final DeferredHolder<SoundEvent, SoundEvent> CONSOLE_CLEAR = SOUNDS.register("console_clear", SoundEvent::createVariableRangeEvent);
    public static final DeferredHolder<SoundEvent, SoundEvent> CONSOLE_NOTE = SOUNDS.register("console_note", SoundEvent::createVariableRangeEvent);
    public static final DeferredHolder<SoundEvent, SoundEvent> CONSOLE_NOTE_HIGH = SOUNDS.register("console_note_high", SoundEvent::createVariableRangeEvent);
    public static final DeferredHolder<SoundEvent, SoundEvent> CONSOLE_DOWN = SOUNDS.register("console_down", SoundEvent::createVariableRangeEvent);
    public static final DeferredHolder<SoundEvent, SoundEvent> CONSOLE_BUZZ = SOUNDS.register("console_buzz", SoundEvent::createVariableRangeEvent);
    public static final DeferredHolder<SoundEvent, SoundEvent> CONSOLE_FANFARE = SOUNDS.register("console_fanfare", SoundEvent::createVariableRangeEvent);
    public static final DeferredHolder<SoundEvent, SoundEvent> CONSOLE_INJECT = SOUNDS.register("console_inject", SoundEvent::createVariableRangeEvent);
    public static final DeferredHolder<SoundEvent, SoundEvent> CONSOLE_EJECT = SOUNDS.register("console_eject", SoundEvent::createVariableRangeEvent);
    /**
     * STATION_HUM is registered with the same variable-range rule as the console cues, so how far
     * the hum is heard scales with the volume it is played at.
     */
    public static final DeferredHolder<SoundEvent, SoundEvent> STATION_HUM = SOUNDS.register("station_hum", SoundEvent::createVariableRangeEvent);

    /**
     * The class holds only static registrations, and the private constructor keeps it from being
     * instantiated.
     */
    private ModSounds() {}
}
