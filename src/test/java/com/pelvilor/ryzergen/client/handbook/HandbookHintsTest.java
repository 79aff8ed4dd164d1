/*
 * Plays a player's session through a game runner to check when the join hint appears and when it
 * stops. The toast must be absent after 100 ticks and present on the 101st. It must be gone once
 * the map key opens the map, and absent after a rejoin, because a marker file under the game
 * directory records that the map was opened.
 */
package com.pelvilor.ryzergen.client.handbook;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.pelvilor.ryzergen.client.progression.ProgressionScreen;

import net.neoforged.fml.Runner;

/**
 * The join hint: a toast naming the map key after 100 screen-free ticks, until the map key opens the map,
 * which retires it for good.
 */
class HandbookHintsTest {
    @Test
    void theToastShowsAfterJoiningUntilTheMapKeyOpensTheMap(@TempDir Path game) {
        Runner runner = new Runner(game.toFile());
        runner.run("join Alex");
        runner.run("tick 100");
        assertFalse(toastShown(runner), "not before its delay is up");
        runner.run("tick 1");
        assertTrue(runner.run("screen").contains("   30, 18  Press Y for the map"), "the toast names the map key");

        runner.run("key y");
        // One tick lets the key press take effect before the open screen is checked.
        runner.run("tick");
        assertInstanceOf(ProgressionScreen.class, runner.minecraft().screen, "the map key opens the map");
        assertFalse(toastShown(runner), "opening the map dismisses the toast");
        assertTrue(Files.exists(game.resolve("ryzergen/map_opened")), "and remembers it for the install");

        runner.run("close");
        runner.run("leave");
        runner.run("join Alex");
        // 150 ticks is past the 101 that showed the toast on the first join, so its absence here
        // can only come from the stored marker.
        runner.run("tick 150");
        assertFalse(toastShown(runner), "once the map has been seen, joining shows no toast");
    }

    /**
     * List.contains compares whole lines, so this matches only a printed line that is exactly
     * "toast:".
     */
    private static boolean toastShown(Runner runner) {
        List<String> printed = runner.run("screen");
        return printed.contains("toast:");
    }
}
