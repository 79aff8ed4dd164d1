/*
 * Calls SteadyState.reached directly, passing the core's block entity as the announcer. It calls
 * once from 40 blocks away and twice at the core, then reads both the advancement list and the
 * player's chat.
 */
package com.pelvilor.ryzergen.machine;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.pelvilor.ryzergen.advancement.Milestone;

import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.Runner;

/** The station's last steady-state milestone makes the advancement in data for a player near it, once. */
class SteadyStateMilestoneTest {
    @Test
    void theLastMilestoneMakesTheAdvancementOnlyNearby(@TempDir Path game) {
        Runner runner = new Runner(game.toFile());
        runner.run("join Steve");
        runner.run("setblock 3 1 3 station_core");
        Announcer core = (Announcer) runner.level().getBlockEntity(new BlockPos(3, 1, 3));
        // 40 blocks off: heard, but out of the trigger's reach.
        SteadyState.reached(runner.level(), new Vec3(40, 1, 0), core, 3, Milestone.STATION);
        assertEquals("made: []", runner.run("advancements").get(1));
        SteadyState.reached(runner.level(), new Vec3(3, 1, 3), core, 3, Milestone.STATION);
        SteadyState.reached(runner.level(), new Vec3(3, 1, 3), core, 3, Milestone.STATION);
        assertEquals("made: [ryzergen:station_steady_state]", runner.run("advancements").get(1));
        // The core's line each time, and the advancement told once.
        assertEquals(4, runner.player().messages.size());
        assertEquals("Steve has made the advancement Steady as She Goes", runner.player().messages.get(2).getString());
    }
}
