package com.pelvilor.ryzergen.machine;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Machine animation state. The server sends only a look and a module count; the client eases
 * spin and heat toward that look and integrates a beat from the spin.
 */
public final class MachineClock {
    public enum Look {
        /** Heat 0, no spin. */
        OFF,
        /** Heat 0.45, spins at the idle rate given to {@link #animate(boolean, float)}. */
        STANDBY,
        /** Heat 1.0, full spin. */
        WORKING,
        /** Heat 0.6, no spin. */
        STARVED
    }

    private static final int SYNC_TICKS = 10;

    private Look look = Look.OFF;
    private int modules;
    /**
     * Starting at -SYNC_TICKS lets the first change go out at once, even at game time 0.
     */
    private long sentAt = -SYNC_TICKS;
    private float spin;
    private float heat;
    private double beat;
    private double beatBefore;

    /**
     * Sends a block update when the look or the module count changed, at most once every
     * {@link #SYNC_TICKS} ticks.
     */
    public void show(Level level, BlockPos pos, BlockState state, Look seen, int fitted) {
        if (seen == look && fitted == modules) return;
        // Inside the throttle window the change is dropped, not queued. look stays stale, so a
        // later call with the same values still sends it.
        if (level.getGameTime() - sentAt < SYNC_TICKS) return;
        look = seen;
        modules = fitted;
        sentAt = level.getGameTime();
        level.sendBlockUpdated(pos, state, state, Block.UPDATE_CLIENTS);
    }

    public CompoundTag write() {
        CompoundTag tag = new CompoundTag();
        // Stored by ordinal, so reordering Look changes what saved and synced values mean.
        tag.putInt("look", look.ordinal());
        tag.putInt("modules", modules);
        return tag;
    }

    public void read(CompoundTag tag) {
        Look[] looks = Look.values();
        // Clamping turns an out-of-range ordinal into the nearest look instead of throwing.
        look = looks[Math.clamp(tag.getInt("look"), 0, looks.length - 1)];
        modules = tag.getInt("modules");
    }

    /** Eases spin and heat toward the current look; {@code wanted} forces the working look. */
    public void animate(boolean wanted) {
        animate(wanted, 0f);
    }

    /** Like {@link #animate(boolean)}, but in STANDBY the spin eases toward {@code standby}. */
    public void animate(boolean wanted, float standby) {
        float target = wanted ? 1f : look == Look.STANDBY ? standby : 0f;
        // Closes 5% of the remaining gap each tick. From 0 toward 1, spin reaches about 0.64 after
        // 20 ticks.
        spin += (target - spin) * 0.05f;

        float brightness = switch (wanted ? Look.WORKING : look) {
            case WORKING -> 1f;
            case STARVED -> 0.6f;
            case STANDBY -> 0.45f;
            case OFF -> 0f;
        };
        // Heat eases more slowly, at 2% per tick, reaching about 0.33 after 20 ticks from 0 toward
        // 1.
        heat += (brightness - heat) * 0.02f;

        // The previous beat is kept so beat(partialTick) can interpolate between ticks.
        beatBefore = beat;
        // Each module adds half the base rate, so with 2 modules the beat advances at twice the
        // spin.
        beat += spin * (1 + 0.5f * modules);
    }

    public Look look() {
        return look;
    }

    public float spin() {
        return spin;
    }

    public float heat() {
        return heat;
    }

    /** Interpolated between the last two ticks. */
    public double beat(float partialTick) {
        return beatBefore + (beat - beatBefore) * partialTick;
    }
}
