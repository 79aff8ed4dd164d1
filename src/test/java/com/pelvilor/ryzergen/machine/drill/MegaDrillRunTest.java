/*
 * Builds and runs the mega drill in a game runner. Frames go in through the controller's north
 * face, 256 in all against the 234 the structure needs. Once it is formed, a drill head, a tip,
 * energy and water let the burst clear the floor layer. The tests check that a filter decides what
 * reaches the output, that a cancelled break event spares its block, and that a whole chest's
 * contents survive a full output and a reload.
 */
package com.pelvilor.ryzergen.machine.drill;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.fml.Runner;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.BlockEvent;

/**
 * The mega drill as a player builds and runs it: a controller facing north at (0,1,2), so its pit
 * is centred on (0,1,6) and its first layer is the floor at y 0; energy, tip and water ports are
 * (4,1,5), (4,1,6) and (4,1,7) east, the output (-4,1,6) west.
 */
class MegaDrillRunTest {
    /**
     * Places the controller without opening it, so each test decides when the menu opens.
     */
    private static Runner placed(Path game) {
        Runner runner = new Runner(game.toFile());
        runner.run("join Steve");
        runner.run("give mega_drill_controller");
        runner.run("face south");
        runner.run("hand 1");
        runner.run("place 0 1 2");
        return runner;
    }

    @Test
    void theBuildScreenReadsBlockedThenFormedWithNothingMissing(@TempDir Path game) {
        Runner runner = placed(game);
        runner.run("setblock -4 1 3 stone");
        runner.run("rightclick 0 1 2");
        for (int i = 0; i < 4; i++) runner.run("offer items 0 1 2 north drill_frame 64");
        runner.run("tick 200");
        // The same menu object is read again after more ticks, so its client-side values update in
        // place.
        MegaDrillBuildMenu menu = (MegaDrillBuildMenu) runner.minecraft().player.containerMenu;
        assertEquals(1, menu.blocked());
        // 256 frames cover all 234 cells, so the one frame missing is the one whose cell the stone
        // blocks.
        assertEquals(1, menu.missing());

        runner.run("setblock -4 1 3 air");
        runner.run("tick 20");
        assertTrue(menu.formed());
        // 256 frames against 234 cells leaves 22 unused once the structure is formed.
        assertTrue(runner.run("screen").contains("  207, 68  234 / 234"));
    }

    @Test
    void theBurstKeepsFilteredDropsDestroysRockAndSparesWhatABreakEventProtects(@TempDir Path game) {
        Runner runner = placed(game);
        BlockPos guarded = new BlockPos(0, 0, 7);
        // The listener cancels only the break at the guarded position, so every other break in the
        // burst goes ahead.
        NeoForge.EVENT_BUS.addListener((BlockEvent.BreakEvent event) -> {
            if (event.getPos().equals(guarded)) event.setCanceled(true);
        });
        runner.run("setblock 1 0 6 cobblestone");
        runner.run("setblock -1 0 6 dirt");
        runner.run("setblock 0 0 7 iron_ore");
        runner.run("offer items 0 1 2 north drill_frame 64");
        runner.run("offer items 0 1 2 north drill_frame 64");
        runner.run("offer items 0 1 2 north drill_frame 64");
        runner.run("offer items 0 1 2 north drill_frame 64");
        runner.run("tick 200");
        runner.run("rightclick 0 1 2");
        runner.run("put 0 drill_head_mk1 1");
        // Slot 15 holds the filter item, and cobblestone there is why only cobblestone is kept.
        runner.run("put 15 cobblestone 1");
        runner.run("offer items 4 1 6 east tungsten_tip 1");
        runner.run("offer energy 4 1 5 east 50000");
        runner.run("offer fluid 4 1 7 east water 2000");
        runner.run("tick 200");

        List<String> taken = runner.run("take -4 1 6 west 64");
        // Exact list equality means the output held nothing but that one cobblestone: the dirt was
        // destroyed without a drop, and the ore stayed in place.
        assertEquals(List.of("> take -4 1 6 west 64", "took 1 minecraft:cobblestone"), taken);
        assertTrue(runner.level().getBlockState(guarded).is(Blocks.IRON_ORE), "the cancelled break leaves the ore");
        assertTrue(runner.level().getBlockState(new BlockPos(-1, 0, 6)).isAir(), "the dirt was burst");
    }

    @Test
    void aChestEmptiedIntoAFullOutputKeepsEveryItemThroughAReload(@TempDir Path game) {
        Runner runner = placed(game);
        runner.run("setblock 1 0 6 chest");
        // 1728 is 27 stacks of 64, which fills a single chest.
        runner.run("offer items 1 0 6 up cobblestone 1728");
        for (int i = 0; i < 4; i++) runner.run("offer items 0 1 2 north drill_frame 64");
        runner.run("tick 200");
        runner.run("rightclick 0 1 2");
        runner.run("put 0 drill_head_mk1 1");
        runner.run("offer items 4 1 6 east tungsten_tip 1");
        runner.run("offer energy 4 1 5 east 50000");
        runner.run("offer fluid 4 1 7 east water 2000");
        runner.run("tick 200");
        runner.run("reload");

        // Sums every cobblestone count in the third line of the saved state, so stacks split
        // across output slots and the buffer all count. If each of the twelve slots holds a stack
        // of 64, that is 768 in the slots and 960 in the buffer.
        Matcher held = Pattern.compile("cobblestone\",count:(\\d+)").matcher(runner.run("state 0 1 2").get(2));
        int total = 0;
        while (held.find()) total += Integer.parseInt(held.group(1));
        assertEquals(1728, total, "the twelve output slots and the buffer hold the whole chest");
    }
}
