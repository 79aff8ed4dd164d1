/*
 * Builds the assembler through its build menu in a game runner and checks forming, unforming and
 * crafting across a reload. With 25 frames alone, one arm is still missing; adding the arm forms
 * the assembler and opens the energy port. Breaking a part unforms it and the port goes away, and
 * a stone in a cell stops it forming at all. The last test sets a crafting pattern by hand, feeds
 * inputs and energy with a reload in between, and takes the result from the west port.
 */
package com.pelvilor.ryzergen.machine.assembler;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.minecraft.core.BlockPos;
import net.neoforged.fml.Runner;

/**
 * The assembler as a player builds and runs it: a controller facing north at (0,1,3), so its cells
 * reach south to z 5; its energy port is (1,1,3) east, the item ports (1,1,4) east and (-1,1,4) west.
 */
class AssemblerBuildTest {
    private static Runner opened(Path game) {
        Runner runner = new Runner(game.toFile());
        runner.run("join Steve");
        runner.run("give assembler_controller");
        runner.run("face south");
        runner.run("hand 1");
        runner.run("place 0 1 3");
        runner.run("rightclick 0 1 3");
        return runner;
    }

    /**
     * This casts the client's open menu, so it fails if the crafting menu is open instead of the
     * build menu.
     */
    private static AssemblerBuildMenu menu(Runner runner) {
        return (AssemblerBuildMenu) runner.minecraft().player.containerMenu;
    }

    @Test
    void partsInTheSlotsBuildItAndABrokenPartUnformsIt(@TempDir Path game) {
        Runner runner = opened(game);
        runner.run("put 0 assembler_frame 25");
        runner.run("tick 40");
        assertEquals(1, menu(runner).missing(AssemblerPart.ARM));
        assertEquals(0, menu(runner).missing(AssemblerPart.FRAME));
        assertTrue(runner.run("screen").contains("  195, 57  Needs parts"));

        runner.run("put 1 assembler_arm 1");
        runner.run("tick 10");
        assertTrue(menu(runner).formed());
        assertTrue(runner.run("offer energy 1 1 3 east 100").contains("received 100 FE, holds 100"));

        // Breaking the part at (1,1,5) unforms the controller with no tick run in between.
        runner.run("break 1 1 5");
        assertFalse(AssemblerPartBlock.isFormed(runner.level().getBlockState(new BlockPos(0, 1, 3))));
        assertTrue(runner.run("offer energy 1 1 3 east 100").contains("no energy storage there"));
    }

    @Test
    void aBlockInACellHoldsTheBuild(@TempDir Path game) {
        Runner runner = opened(game);
        runner.run("setblock 1 2 5 stone");
        runner.run("put 0 assembler_frame 25");
        runner.run("put 1 assembler_arm 1");
        runner.run("tick 40");
        assertEquals(1, menu(runner).blocked());
        assertFalse(menu(runner).formed());
    }

    @Test
    void aPatternSetByHandAndItsInputsSurviveAReload(@TempDir Path game) {
        Runner runner = opened(game);
        runner.run("put 0 assembler_frame 25");
        runner.run("put 1 assembler_arm 1");
        runner.run("tick 40");
        runner.run("close");
        // Reopening a formed controller brings up the crafting screen rather than the build menu,
        // and the grid clicks below rely on that.
        runner.run("rightclick 0 1 3");
        // Sticks: planks on the crafting screen's grid cells 0 and 3.
        runner.run("carry oak_planks");
        runner.run("click 195 27");
        runner.run("click 195 45");
        runner.run("offer items 1 1 4 east oak_planks 2");
        // The reload comes after the pattern and inputs are set but before the energy arrives, so
        // the craft can only run if both were saved.
        runner.run("reload");
        runner.run("offer energy 1 1 3 east 2000");
        runner.run("tick 50");
        // Two planks make one stick craft of 4, so "took 4" means exactly one craft ran on the two
        // planks offered.
        assertTrue(runner.run("take -1 1 4 west").contains("took 4 minecraft:stick"));
    }
}
