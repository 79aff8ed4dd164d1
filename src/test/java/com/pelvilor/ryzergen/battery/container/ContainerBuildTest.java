/*
 * Drives the battery's build menu through a game runner. A player places and opens the controller
 * and puts parts into numbered slots. Ticks then pass so that parts move out of the slots into the
 * structure, and the test reads counts from the client's menu and from the printed screen. The
 * second test shows a foreign block holding one cell until it is broken.
 */
package com.pelvilor.ryzergen.battery.container;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.minecraft.core.BlockPos;
import net.neoforged.fml.Runner;

/**
 * The battery as a player builds it: a controller facing north at (0,1,5), opened, fed parts through
 * its build menu, and read back on the client's side of that menu.
 */
class ContainerBuildTest {
    /**
     * Facing south while placing leaves the controller facing north, and every cell position the
     * tests check depends on that facing.
     */
    private static Runner opened(Path game) {
        Runner runner = new Runner(game.toFile());
        runner.run("join Steve");
        runner.run("give container_controller");
        runner.run("hand 1");
        runner.run("face south");
        runner.run("place 0 1 5");
        runner.run("rightclick 0 1 5");
        return runner;
    }

    /**
     * This casts whatever menu the client player has open, so a test fails with a
     * ClassCastException if the build menu is not the one showing.
     */
    private static ContainerBuildMenu menu(Runner runner) {
        return (ContainerBuildMenu) runner.minecraft().player.containerMenu;
    }

    @Test
    void partsInTheSlotsBecomeAFormedBattery(@TempDir Path game) {
        Runner runner = opened(game);
        runner.run("put 0 container_frame 64");
        runner.run("put 1 container_thermal_unit 1");
        runner.run("tick 100");
        assertEquals(6, menu(runner).missing(ContainerPart.FRAME), "64 of 70 frames stand");
        assertEquals(0, menu(runner).missing(ContainerPart.THERMAL));
        // A stock of 0 shows that all 64 frames left the slot and went into the structure.
        assertEquals(0, menu(runner).stock(ContainerPart.FRAME));
        assertTrue(runner.run("screen").stream().anyMatch(line -> line.endsWith("64 / 70")));

        // These 6 frames plus the 64 already standing make the 70 that are needed.
        runner.run("put 0 container_frame 6");
        runner.run("tick 20");
        assertTrue(menu(runner).formed());
        assertTrue(ContainerPartBlock.isFormed(runner.level().getBlockState(new BlockPos(7, 2, 6))),
                "the thermal unit, mid far end, is formed too");
    }

    @Test
    void aBlockStandingInACellBlocksTheBattery(@TempDir Path game) {
        Runner runner = opened(game);
        runner.run("setblock 3 2 6 stone");
        runner.run("put 0 container_frame 64");
        // The two slots hold 70 frames between them, yet one frame stays unplaced while the stone
        // fills its cell, so missing reads 1 alongside blocked 1.
        runner.run("put 1 container_frame 6");
        runner.run("put 2 container_thermal_unit 1");
        runner.run("tick 100");
        assertEquals(1, menu(runner).blocked());
        assertEquals(1, menu(runner).missing(ContainerPart.FRAME));
        assertFalse(menu(runner).formed());

        runner.run("break 3 2 6");
        runner.run("tick 20");
        assertTrue(menu(runner).formed(), "the frame left over goes in once the cell is clear");
    }
}
