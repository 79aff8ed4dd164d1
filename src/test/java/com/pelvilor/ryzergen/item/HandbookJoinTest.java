/*
 * Checks the first-join gift through a join, a leave and a rejoin as the same player. The handbook
 * count is 1 after the first join and still 1 after the second, so the gift is not handed out
 * again.
 */
package com.pelvilor.ryzergen.item;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.pelvilor.ryzergen.registry.ModItems;

import net.neoforged.fml.Runner;

/**
 * The join gift, as the game hands it out: the first login gives one handbook, the next none.
 */
class HandbookJoinTest {
    @Test
    void aNewPlayerGetsOneHandbookAndNoMoreOnRejoining(@TempDir Path game) {
        Runner runner = new Runner(game.toFile());
        runner.run("join Steve");
        assertEquals(1, runner.player().getInventory().countItem(ModItems.OPERATORS_HANDBOOK.get()));

        runner.run("leave");
        runner.run("join Steve");
        assertEquals(1, runner.player().getInventory().countItem(ModItems.OPERATORS_HANDBOOK.get()));
    }
}
