/*
 * Game tests that build a full station around a north-facing core. They then place and clear
 * reserve rings to count the bays that form, and run a fuelled one-bay station to time how long
 * its reserve holds the core while injecting. build places every layout part and asserts that the
 * station forms. ring and formed fill, clear and sample reserve rings, mapping layout cells to
 * world positions through StationLayout.toWorld with the core's position and the north facing.
 * Each assertion follows its setBlock calls with no tick in between, so the tests rely on
 * formation updating as soon as blocks are placed.
 */
package com.pelvilor.ryzergen.gametest;

import com.pelvilor.ryzergen.machine.fission.StationCoreBlock;
import com.pelvilor.ryzergen.machine.fission.StationCoreBlockEntity;
import com.pelvilor.ryzergen.machine.fission.StationLayout;
import com.pelvilor.ryzergen.machine.fission.StationPart;
import com.pelvilor.ryzergen.machine.fission.StationPartBlock;
import com.pelvilor.ryzergen.machine.fission.StationReactor;
import com.pelvilor.ryzergen.machine.fission.StationRunner;
import com.pelvilor.ryzergen.registry.ModBlocks;
import com.pelvilor.ryzergen.registry.ModItems;

import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluids;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

/** End to end: forming a station, growing its reserve and spending it on an overdrive. */
@GameTestHolder("ryzergen")
@PrefixGameTestTemplate(false)
public final class StationReserveTests {
    /**
     * Core position relative to the test template; build turns it into a world position before
     * placing anything.
     */
    private static final BlockPos CORE = new BlockPos(8, 1, 2);
    private static final int SPARE = 400;

    private StationReserveTests() {}

    /** Places the core facing north and every other part of the layout around it. */
    private static StationCoreBlockEntity build(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        BlockPos core = helper.absolutePos(CORE);
        level.setBlock(core, ModBlocks.STATION_CORE.get().defaultBlockState().setValue(StationCoreBlock.FACING, Direction.NORTH), Block.UPDATE_ALL);
        for (Map.Entry<BlockPos, StationPart> entry : StationLayout.PARTS.entrySet()) {
            // The core was placed just above with its facing set, so its own layout entry is
            // skipped rather than overwriting it with a default state.
            if (entry.getValue() != StationPart.CORE) {
                level.setBlock(StationLayout.toWorld(core, Direction.NORTH, entry.getKey()), entry.getValue().block().defaultBlockState(), Block.UPDATE_ALL);
            }
        }
        StationCoreBlockEntity entity = (StationCoreBlockEntity) level.getBlockEntity(core);
        // Formation is checked straight after placement; a null block entity also fails here
        // instead of throwing on isFormed.
        helper.assertTrue(entity != null && entity.isFormed(), "the station forms");
        return entity;
    }

    /** Fills one reserve ring with coolant reserve blocks, or clears it to air. */
    private static void ring(GameTestHelper helper, StationCoreBlockEntity core, int ring, boolean place) {
        // RESERVE is indexed by ring, and each ring is a set of layout-relative cells; the tests
        // show ring 0 as one centre bay, ring 1 as two more and ring 2 as two more.
        for (BlockPos cell : StationLayout.RESERVE.get(ring)) {
            helper.getLevel().setBlock(StationLayout.toWorld(core.getBlockPos(), Direction.NORTH, cell),
                    (place ? ModBlocks.COOLANT_RESERVE.get() : Blocks.AIR).defaultBlockState(), Block.UPDATE_ALL);
        }
    }

    /** Whether the ring's first reserve cell holds a formed coolant reserve. */
    private static boolean formed(GameTestHelper helper, StationCoreBlockEntity core, int ring) {
        // Only one cell, whichever the set yields first, is sampled, so a ring counts as formed
        // when that cell does.
        BlockPos cell = StationLayout.RESERVE.get(ring).iterator().next();
        BlockState state = helper.getLevel().getBlockState(StationLayout.toWorld(core.getBlockPos(), Direction.NORTH, cell));
        return state.is(ModBlocks.COOLANT_RESERVE.get()) && state.getValue(StationPartBlock.FORMED);
    }

    /**
     * Every assertion runs in this single call, so the test succeeds or fails at once, well inside
     * 100 ticks.
     */
    @GameTest(template = "mega_drill_floor", timeoutTicks = 100)
    public static void theReserveGrowsSymmetrically(GameTestHelper helper) {
        StationCoreBlockEntity core = build(helper);
        // The three rings together must hold 48 cells.
        helper.assertTrue(StationLayout.RESERVE.stream().mapToInt(Set::size).sum() == 48, "a full reserve is 48 blocks");

        // Without the centre bay, the side pair forms nothing.
        ring(helper, core, 1, true);
        // Ring 1 placed without ring 0 must yield zero bays.
        helper.assertTrue(core.runner().reserveBays() == 0 && !formed(helper, core, 1),
                "the side pair alone counts for nothing");

        ring(helper, core, 0, true);
        // Rings 0 and 1 together give 3 bays: one for the centre and two for the side pair.
        helper.assertTrue(core.runner().reserveBays() == 3 && formed(helper, core, 0) && formed(helper, core, 1),
                "with the centre bay, three bays form (" + core.runner().reserveBays() + ")");

        // One missing block in the centre bay drops the whole reserve.
        BlockPos gap = StationLayout.toWorld(core.getBlockPos(), Direction.NORTH, StationLayout.RESERVE.get(0).iterator().next());
        // Clearing the single sampled centre cell must drop every bay, including the side pair
        // that is still complete.
        helper.getLevel().setBlock(gap, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
        helper.assertTrue(core.runner().reserveBays() == 0 && !formed(helper, core, 1),
                "a gap in the centre bay drops the reserve to none");

        // Restoring the cell first makes the centre bay whole again, so the outer ring adds to 3
        // and gives 5.
        helper.getLevel().setBlock(gap, ModBlocks.COOLANT_RESERVE.get().defaultBlockState(), Block.UPDATE_ALL);
        ring(helper, core, 2, true);
        helper.assertTrue(core.runner().reserveBays() == 5 && formed(helper, core, 2), "the outer pair makes five");
        // 80,000 over five bays is 16,000 capacity per bay.
        helper.assertTrue(core.runner().reserveCapacity() == 80_000, "five bays of water");
        helper.succeed();
    }

    @GameTest(template = "mega_drill_floor", timeoutTicks = 800)
    public static void theReserveHoldsAnOverdriveCoreWhileItLasts(GameTestHelper helper) {
        StationCoreBlockEntity core = build(helper);
        ring(helper, core, 0, true);
        StationRunner runner = core.runner();
        helper.assertTrue(runner.reserveBays() == 1, "one bay");

        // 8,400 water goes in; the final check that at least 8,000 remains means the reserve may
        // draw no more than 400 of it.
        runner.waterPort().fill(new FluidStack(Fluids.WATER, 8_400), IFluidHandler.FluidAction.EXECUTE);
        for (int i = 0; i < 25; i++) {
            // All 25 channels are set to fuel, and each gets one uranium rod.
            runner.setType(i, StationReactor.Channel.FUEL);
            runner.fuelPort().insertItem(i, new ItemStack(ModItems.URANIUM_FUEL_ROD.get()), false);
        }
        runner.toggleSafeties(true);

        // One-element arrays let the per-tick lambdas change state, since captured locals must be
        // effectively final; before starts at -1 so the first injecting tick has nothing to
        // compare against.
        boolean[] held = {false};
        float[] before = {-1F};
        int[] heldTicks = {0};
        helper.onEachTick(() -> {
            // Only ticks spent in the INJECTING status count toward the hold.
            if (runner.status() == StationRunner.Status.INJECTING) {
                held[0] = true;
                heldTicks[0]++;
                // While injecting, the core must sit at 620°C and the reserve must drain every tick.
                helper.assertTrue(Math.abs(runner.temperature() - 620F) < 0.01F,
                        "the reserve holds the core at 620\u00b0C (" + runner.temperature() + ")");
                helper.assertTrue(before[0] < 0 || runner.reserve() < before[0], "and drains while it does");
                before[0] = runner.reserve();
            }
        });

        // Done once the reserve has run dry and the core heats past 625°C.
        helper.succeedWhen(() -> {
            // succeedWhen re-runs this check every tick, so a failed assertion only means waiting
            // longer, up to the 800-tick timeout.
            helper.assertTrue(held[0], "the reserve fired");
            helper.assertTrue(runner.reserve() <= 0 && runner.temperature() > 625F,
                    "dry, the core heats on (" + runner.temperature() + "\u00b0C)");
            // The hold must have lasted between 55 and 65 injecting ticks.
            helper.assertTrue(heldTicks[0] >= 55 && heldTicks[0] <= 65,
                    "it held for its water's time (" + heldTicks[0] + " ticks)");
            helper.assertTrue(runner.waterPort().getFluidInTank(0).getAmount() >= 8_000, "it only took the spare water");
            // This line is reached only after every assertion above has passed.
            runner.toggleSafeties(true);
        });
    }
}
