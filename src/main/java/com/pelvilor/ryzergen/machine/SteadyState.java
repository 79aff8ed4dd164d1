package com.pelvilor.ryzergen.machine;

import com.pelvilor.ryzergen.Config;
import com.pelvilor.ryzergen.advancement.Milestone;
import com.pelvilor.ryzergen.registry.ModTriggers;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * A steady-state streak: fuel loads burned while running, which ramp a configured bonus up
 * through three milestones. {@link Tier} names which configured cap the bonus climbs to.
 */
public final class SteadyState {
    /** Which configured cap applies. */
    public enum Tier {
        MICROREACTOR,
        STATION,
        BREEDER;

        ModConfigSpec.IntValue cap() {
            return switch (this) {
                case MICROREACTOR -> Config.STEADY_STATE_MICROREACTOR_CAP;
                case STATION -> Config.STEADY_STATE_STATION_CAP;
                case BREEDER -> Config.STEADY_STATE_BREEDER_CAP;
            };
        }
    }

    public enum State {
        /** The only state in which loads are counted. */
        RUNNING,
        /** Neither adds loads nor counts toward a lapse. */
        PAUSED,
        /** Counts toward a lapse of the streak. */
        DOWN
    }

    /** Loads at which the share grows, before config scaling: 8 → 25%, 32 → 50%, 128 → full. */
    private static final float[] MILESTONES = {8f, 32f, 128f};
    /**
     * Matches MILESTONES index for index; both arrays must keep the same length.
     */
    private static final float[] SHARES = {0.25f, 0.5f, 1f};

    /** Ticks down before the streak lapses. */
    private static final int GRACE_TICKS = 100;

    /** Fraction of the streak kept when it lapses. */
    private static final float KEPT = 0.75f;

    private float loads;
    private int downTicks;

    public float loads() {
        return loads;
    }

    /**
     * Adds the burned loads while running; after {@link #GRACE_TICKS} ticks down the streak
     * keeps only {@link #KEPT} of its loads.
     *
     * <p>Returns the milestone crossed this tick (1, 2, 3), or 0.
     */
    public int tick(State state, float burned) {
        // While disabled, neither loads nor the down counter changes.
        if (!Config.get(Config.STEADY_STATE_ENABLED)) return 0;
        if (state == State.RUNNING) {
            downTicks = 0;
            float before = loads;
            loads += burned;
            for (int i = 0; i < MILESTONES.length; i++) {
                float at = milestone(i);
                // Only the lowest milestone crossed in this tick is returned, even if one burn
                // passes several.
                if (before < at && loads >= at) return i + 1;
            }
        } else if (state == State.DOWN && ++downTicks == GRACE_TICKS) {
            // For example, 40 loads become 30.
            loads *= KEPT;
        }
        return 0;
    }

    public void reset() {
        loads = 0;
        downTicks = 0;
    }

    /** The streak's multiplier, 1.0 when the feature is disabled. */
    public float bonus(Tier tier) {
        if (!Config.get(Config.STEADY_STATE_ENABLED)) return 1f;
        // The cap is a percent, so 150 gives a gain of 0.5. At share 0.5 the bonus is 1.25.
        float gain = Config.get(tier.cap()) / 100f - 1f;
        return 1f + gain * share();
    }

    public float share() {
        if (loads <= 0) return 0f;
        // Below the first milestone the share is linear: 4 loads against a milestone of 8 give
        // 0.125.
        if (loads < milestone(0)) return SHARES[0] * loads / milestone(0);
        for (int i = 1; i < MILESTONES.length; i++) {
            if (loads < milestone(i)) {
                // Between milestones the share climbs with the logarithm of the loads.
                double along = Math.log(loads / milestone(i - 1)) / Math.log(milestone(i) / milestone(i - 1));
                return (float) (SHARES[i - 1] + (SHARES[i] - SHARES[i - 1]) * along);
            }
        }
        return 1f;
    }

    /** Loads in tenths, capped to fit a short. */
    public int loadsTenths() {
        // Caps loads at 3276.7 so the tenths still fit in a short.
        return Math.min(Short.MAX_VALUE, Math.round(loads * 10f));
    }

    /** The bonus in permille. */
    public int bonusPermille(Tier tier) {
        // For example, a bonus of 1.25 becomes 1250.
        return Math.round(bonus(tier) * 1000f);
    }

    /** The next milestone in tenths, like {@link #loadsTenths}. */
    public int nextTenths() {
        return Math.min(Short.MAX_VALUE, Math.round(nextMilestone() * 10f));
    }

    /**
     * The next rung to reach, in the same units as {@link #loads} (already scaled to the
     * configured milestone percent), or 0 once the streak is past the last one.
     */
    public float nextMilestone() {
        for (int i = 0; i < MILESTONES.length; i++) {
            if (loads < milestone(i)) return milestone(i);
        }
        return 0f;
    }

    /**
     * Announces a crossed milestone; the last one also fires {@link ModTriggers#MILESTONE}
     * for players nearby.
     */
    public static void reached(ServerLevel level, Vec3 at, Announcer announcer, int milestone, Milestone cap) {
        switch (milestone) {
            case 1 -> announcer.say(level, at, Announcer.Line.STEADY_STATE_1);
            case 2 -> announcer.say(level, at, Announcer.Line.STEADY_STATE_2);
            case 3 -> {
                announcer.say(level, at, Announcer.Line.STEADY_STATE_3);
                // Only the third milestone fires the advancement trigger, passing cap along.
                ModTriggers.MILESTONE.get().triggerNearby(level, at, cap);
            }
            default -> {}
        }
    }

    /** One milestone, scaled by the configured milestone percent. */
    private static float milestone(int i) {
        // At 50 percent the milestones become 4, 16 and 64.
        return MILESTONES[i] * Config.get(Config.STEADY_STATE_MILESTONE_PERCENT) / 100f;
    }

    public void save(CompoundTag tag) {
        tag.putFloat("streak", loads);
        tag.putInt("streak_down", downTicks);
    }

    public void load(CompoundTag tag) {
        loads = tag.getFloat("streak");
        downTicks = tag.getInt("streak_down");
    }
}
