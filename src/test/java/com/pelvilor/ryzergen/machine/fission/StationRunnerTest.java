/*
 * Exercises the fission station in a game runner. The helpers set it up: build places the core and
 * every part from StationLayout, chest fills a chest, and plan writes a layout straight into the
 * runner's channels. The first test drives the terminal through keys and clicks. The rest call
 * StationRunner directly to check what inject, eject and switchCore report and move, that an empty
 * water port stops power, how forecasts end, and how an old save with retired channels loads.
 */
package com.pelvilor.ryzergen.machine.fission;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pelvilor.ryzergen.machine.fission.StationReactor.Channel;
import com.pelvilor.ryzergen.machine.fission.StationReactor.Core;
import com.pelvilor.ryzergen.machine.fission.StationRunner.Command;
import com.pelvilor.ryzergen.machine.fission.StationRunner.Outcome;
import com.pelvilor.ryzergen.machine.fission.StationRunner.Result;
import com.pelvilor.ryzergen.machine.fission.StationRunner.Status;
import com.pelvilor.ryzergen.registry.ModBlocks;
import com.pelvilor.ryzergen.registry.ModItems;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.material.Fluids;
import net.neoforged.fml.Runner;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;

/**
 * The fission station with its core at (0,1,2) facing north: the fuel port's chest goes at (4,1,5),
 * the output's at (-4,1,5), the water port is (0,1,8). First the terminal as a player drives it,
 * then the runner's rules one group at a time.
 */
class StationRunnerTest {
    private static final BlockPos CORE = new BlockPos(0, 1, 2);
    /**
     * These positions hold only for a core at CORE facing north, which is how build places it.
     */
    private static final BlockPos FUEL_CHEST = new BlockPos(4, 1, 5), OUTPUT_CHEST = new BlockPos(-4, 1, 5);

    /**
     * Places the core first, then every other part at its world cell through
     * StationLayout.toWorld, and returns the core's block entity. The cast fails if no station
     * core entity stands at CORE.
     */
    private static StationCoreBlockEntity build(Runner runner) {
        ServerLevel level = runner.level();
        level.setBlock(CORE, ModBlocks.STATION_CORE.get().defaultBlockState().setValue(StationCoreBlock.FACING, Direction.NORTH), Block.UPDATE_ALL);
        StationLayout.PARTS.forEach((cell, part) -> {
            if (part != StationPart.CORE) level.setBlock(StationLayout.toWorld(CORE, Direction.NORTH, cell), part.block().defaultBlockState(), Block.UPDATE_ALL);
        });
        return (StationCoreBlockEntity) level.getBlockEntity(CORE);
    }

    /**
     * Replaces whatever stands at the position with a fresh chest and fills slots 0 onward in the
     * order the stacks are given.
     */
    private static ChestBlockEntity chest(Runner runner, BlockPos at, ItemStack... stacks) {
        runner.level().setBlock(at, Blocks.CHEST.defaultBlockState(), Block.UPDATE_ALL);
        ChestBlockEntity chest = (ChestBlockEntity) runner.level().getBlockEntity(at);
        for (int i = 0; i < stacks.length; i++) chest.setItem(i, stacks[i]);
        return chest;
    }

    /**
     * Sets each channel's type directly on the runner, skipping the terminal, so channel i takes
     * the i-th cell of the layout.
     */
    private static void plan(StationRunner runner, String layout) {
        Channel[] plan = StationReactor.parse(layout);
        for (int i = 0; i < plan.length; i++) runner.setType(i, plan[i]);
    }

    private static ItemStack rods(int n) {
        return new ItemStack(ModItems.URANIUM_FUEL_ROD.get(), n);
    }

    private static ItemStack graphite(int n) {
        return new ItemStack(ModItems.GRAPHITE_BLOCK.get(), n);
    }

    /** Where the screen draws a cell of the core: the art at 2x from (322, 76) in units of 4/9 px. */
    private static String cell(int cell) {
        // Cell 0 lands at "160 51" (360×4/9 = 160 and 114×4/9 ≈ 50.67), and cell 12, in the third
        // row and column, lands at "213 104".
        return Math.round((360 + 60 * (cell % 5)) * 4 / 9f) + " " + Math.round((114 + 60 * (cell / 5)) * 4 / 9f);
    }

    @Test
    void theTerminalPlansInjectsRunsEjectsAndSwitchesCore(@TempDir Path game) {
        Runner runner = new Runner(game.toFile());
        runner.run("join Steve");
        build(runner);
        chest(runner, FUEL_CHEST, rods(9), graphite(4));
        runner.run("offer fluid 0 1 8 south water 16000");
        runner.run("rightclick 0 1 2");
        StationControlMenu menu = (StationControlMenu) runner.minecraft().player.containerMenu;

        // The lattice reads the same either way round, so screen order is channel order here.
        String lattice = Core.URANIUM.layout;
        for (int i = 0; i < 25; i++) {
            // Key 1, 2 or 3 picks F, M or W, and a '.' would give indexOf -1 and so send key 0.
            // The click then places that choice in the cell.
            runner.run("key " + ("FMW".indexOf(lattice.charAt(i)) + 1));
            runner.run("click " + cell(i));
        }
        assertArrayEquals(StationReactor.parse(lattice), menu.plan());
        assertTrue(runner.run("screen").contains("   89, 44  3 OF 3 STARS"));

        runner.run("click 69 199");
        assertEquals(Command.INJECTED, menu.commandOutcome());
        // The 13 moved are the chest's 9 rods plus its 4 graphite.
        assertEquals(13, menu.commandMoved());
        // A thousand ticks lets the temperature climb close to the 600 the planner predicts, and
        // the check accepts anything above 590.
        runner.run("tick 1000");
        assertEquals(Status.ONLINE, menu.status());
        assertTrue(menu.temperature() > 590, "settling at 600 (" + menu.temperature() + ")");
        assertTrue(runner.run("screen").contains("  300,148  SETTLES AT 600 C"));

        // The output chest is placed only now, so the eject is what fills it.
        ChestBlockEntity out = chest(runner, OUTPUT_CHEST);
        runner.run("click 69 212");
        assertEquals(Command.EJECTED, menu.commandOutcome());
        assertEquals(9, out.countItem(ModItems.URANIUM_FUEL_ROD.get()));
        assertTrue(runner.run("screen").stream().anyMatch(line -> line.endsWith("FEED PAUSED: INJECT")));

        runner.run("click 190 20");
        assertEquals(Core.MOX, menu.core());
        assertArrayEquals(StationReactor.parse(lattice), menu.otherPlan(), "the uranium plan is kept");
    }

    @Test
    void commandsSayWhatMovedAndWhyNotMore(@TempDir Path game) {
        Runner runner = new Runner(game.toFile());
        StationCoreBlockEntity core = build(runner);
        StationRunner station = core.runner();
        ServerLevel level = runner.level();
        plan(station, Core.URANIUM.layout);

        // The third number counts what could not move: with no fuel chest, all 13 parts are short.
        assertEquals(new Result(Command.NO_INPUT, 0, 13), station.inject(level, CORE, Direction.NORTH));
        ChestBlockEntity in = chest(runner, FUEL_CHEST, rods(9), graphite(3));
        // Nine rods and 3 graphite move 12, which leaves one graphite short.
        assertEquals(new Result(Command.INJECTED_PART, 12, 1), station.inject(level, CORE, Direction.NORTH));
        // Putting 1 graphite back in slot 1 lets the next inject finish with nothing short.
        in.setItem(1, graphite(1));
        assertEquals(new Result(Command.INJECTED, 1, 0), station.inject(level, CORE, Direction.NORTH));

        // No output chest exists yet, so both eject and switchCore report NO_OUTPUT.
        assertEquals(Command.NO_OUTPUT, station.eject(level, CORE, Direction.NORTH).command());
        assertEquals(Command.NO_OUTPUT, station.switchCore(level, CORE, Direction.NORTH, Core.MOX).command());
        assertEquals(Core.URANIUM, station.core(), "with nowhere for the parts to go, the core stays");

        ChestBlockEntity out = chest(runner, OUTPUT_CHEST, new ItemStack(Blocks.STONE, 64));
        // Slots 0 to 25 hold stone, which leaves slot 26 as the chest's one free slot.
        for (int i = 1; i < 26; i++) out.setItem(i, new ItemStack(Blocks.STONE, 64));
        assertEquals(new Result(Command.EJECTED_PART, 9, 4), station.eject(level, CORE, Direction.NORTH),
                "one free slot takes the rods, the graphite stays");
        // The simulated insert returns the 1 rod unaccepted, so the fuel port refuses fuel after
        // an eject.
        assertEquals(1, station.fuelPort().insertItem(0, rods(1), true).getCount(), "after an eject the fuel port waits");

        // Freeing slot 1 gives the 4 graphite somewhere to go, so the switch succeeds and moves
        // them.
        out.setItem(1, ItemStack.EMPTY);
        assertEquals(new Result(Command.SWITCHED, 4, 0), station.switchCore(level, CORE, Direction.NORTH, Core.MOX));
        assertArrayEquals(StationReactor.parse(Core.URANIUM.layout), station.plan(Core.URANIUM));
        // The inject comes first because the fuel port waits after an eject, and channel 0 must
        // also be set to fuel before its slot is probed.
        station.inject(level, CORE, Direction.NORTH);
        station.setType(0, Channel.FUEL);
        assertEquals(1, station.fuelPort().insertItem(0, rods(1), true).getCount(), "the MOX core takes no uranium");
        assertTrue(station.fuelPort().insertItem(0, new ItemStack(ModItems.MOX_FUEL_ROD.get()), true).isEmpty());
    }

    @Test
    void aCoreWithAnEmptyWaterPortStrandsItsHeatAndMakesNoPower(@TempDir Path game) {
        Runner runner = new Runner(game.toFile());
        StationRunner station = build(runner).runner();
        // One rod, drawing less than a mB of water a tick.
        plan(station, ".......W...WFW...W.......");
        station.fuelPort().insertItem(12, rods(1), false);
        runner.run("tick 200");
        assertEquals(Status.NO_WATER, station.status());
        assertEquals(0, station.energy().getEnergyStored());
        station.waterPort().fill(new FluidStack(Fluids.WATER, 1_000), IFluidHandler.FluidAction.EXECUTE);
        runner.run("tick 20");
        assertTrue(station.energy().getEnergyStored() > 0, "with water it runs");
    }

    @Test
    void theForecastEndsAsTheSafetiesSay() {
        // This test builds no game runner, so Runner.load() runs before any ItemStack is made.
        Runner.load();
        // Twenty-five fuel cells with one rod each and no water make the dry case the first two
        // forecasts start from.
        StationReactor.Analysis dry = StationReactor.analyse(StationReactor.parse("F".repeat(25)),
                java.util.Collections.nCopies(25, rods(1)).toArray(ItemStack[]::new), false, Core.URANIUM);
        StationRunner.Forecast scram = StationRunner.forecast(dry, 20, true, false, -1, 0, 2400, 10);
        assertEquals(Outcome.SCRAM, scram.outcome());
        // This call differs from the scram call only in its fourth argument and its sixth (0
        // becomes 200), and the meltdown it reaches comes later than the scram.
        StationRunner.Forecast meltdown = StationRunner.forecast(dry, 20, true, true, -1, 200, 2400, 10);
        assertEquals(Outcome.MELTDOWN, meltdown.outcome());
        assertTrue(meltdown.at() > scram.at(), "the reserve's ticks come first");
        StationRunner.Forecast settles = StationRunner.forecast(StationReactor.plan(StationReactor.parse(Core.URANIUM.layout), Core.URANIUM),
                590, true, false, -1, 0, 2400, 10);
        assertEquals(Outcome.STEADY, settles.outcome());
        assertEquals(600f, settles.samples()[240], 0.5f);
    }

    @Test
    void anOldSaveLoadsRetiredChannelsEmptyAndMovesTheirRodsOut(@TempDir Path game) {
        Runner runner = new Runner(game.toFile());
        StationCoreBlockEntity core = build(runner);
        // The test starts from the core's own saved tag and rewrites only the plan and channel
        // items.
        CompoundTag tag = core.saveWithoutMetadata(runner.level().registryAccess());
        int[] plan = tag.getIntArray("plan");
        // The plan is saved as enum ordinals, so writing CONTROL and TARGET here makes a save that
        // holds those channel types.
        plan[0] = Channel.CONTROL.ordinal();
        plan[1] = Channel.TARGET.ordinal();
        tag.putIntArray("plan", plan);
        // The control rod goes into channel slot 0 through the "Items" list under the "channels"
        // tag.
        CompoundTag rod = (CompoundTag) new ItemStack(ModItems.CONTROL_ROD.get()).save(runner.level().registryAccess());
        rod.putInt("Slot", 0);
        ListTag items = new ListTag();
        items.add(rod);
        tag.getCompound("channels").put("Items", items);

        core.loadWithComponents(tag, runner.level().registryAccess());
        assertEquals(Channel.EMPTY, core.runner().type(0));
        assertEquals(Channel.EMPTY, core.runner().type(1));
        assertTrue(core.runner().item(0).isEmpty());
        assertTrue(core.runner().outputPort().getStackInSlot(0).is(ModItems.CONTROL_ROD.get()));
    }
}
