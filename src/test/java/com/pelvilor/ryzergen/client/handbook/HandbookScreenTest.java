/*
 * Drives the handbook screen the way a player would and reads the printed page counter after each
 * step. Four different inputs each move the counter on by one, and extra presses back leave it
 * pinned at the first chapter. The same screen point then gives the map screen from the first
 * chapter, and a link confirm screen after another click.
 */
package com.pelvilor.ryzergen.client.handbook;

import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.pelvilor.ryzergen.client.progression.ProgressionScreen;

import net.minecraft.client.gui.screens.ConfirmLinkScreen;
import net.neoforged.fml.Runner;

/**
 * The handbook as a player reads it: opened from the item, turned by tab, arrow, wheel and key, stopping at
 * its ends, with its buttons opening the map and, after the address is shown, a link.
 */
class HandbookScreenTest {
    @Test
    void theHandbookTurnsItsChaptersAndItsButtonsOpenTheMapAndLinks(@TempDir Path game) {
        Runner runner = new Runner(game.toFile());
        runner.run("join Steve");
        // The player already holds a handbook here, because joining hands one out.
        runner.run("use");
        assertTrue(runner.run("screen").contains("  293, 32  1 / 6"), "it opens on the first of six chapters");

        // These four inputs, one chapter each, take the counter from 1 / 6 to 5 / 6.
        runner.run("click 340 55");
        runner.run("click 318 205");
        runner.run("scroll 200 100 -1");
        runner.run("key right");
        assertTrue(runner.run("screen").contains("  293, 32  5 / 6"), "tab, arrow, wheel and key each turn one on");

        // Six presses back from chapter 5 would pass chapter 1 by two, so still reading 1 / 6
        // shows that turning stops there.
        for (int i = 0; i < 6; i++) runner.run("key left");
        assertTrue(runner.run("screen").contains("  293, 32  1 / 6"), "turning back stops at the first chapter");

        runner.run("click 60 188");
        assertInstanceOf(ProgressionScreen.class, runner.minecraft().screen, "the START button opens the map");

        runner.run("close");
        runner.run("use");
        // After this click, the same point that opened the map now brings up the link's confirm
        // screen, and its address is printed first.
        runner.run("click 340 143");
        runner.run("click 60 188");
        assertTrue(runner.run("screen").stream().anyMatch(line -> line.endsWith(Links.DISCORD)),
                "a link shows its address before anything opens");
        assertInstanceOf(ConfirmLinkScreen.class, runner.minecraft().screen);
    }
}
