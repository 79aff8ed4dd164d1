package com.pelvilor.ryzergen.gametest;

import com.pelvilor.ryzergen.cable.CableBlock;
import com.pelvilor.ryzergen.cable.CableNetwork;
import com.pelvilor.ryzergen.cable.CableSide;
import com.pelvilor.ryzergen.machine.fission.StationCoreBlock;
import com.pelvilor.ryzergen.machine.fission.StationCoreBlockEntity;
import com.pelvilor.ryzergen.machine.fission.StationLayout;
import com.pelvilor.ryzergen.machine.fission.StationPart;
import com.pelvilor.ryzergen.machine.fission.StationReactor;
import com.pelvilor.ryzergen.machine.fission.StationRunner;
import com.pelvilor.ryzergen.registry.ModBlocks;
import com.pelvilor.ryzergen.registry.ModItems;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

/**
 * Game tests for the station core: the reactor planner's scoring for both cores, and injecting,
 * ejecting and switching core through the station's ports.
 */
@GameTestHolder("ryzergen")
@PrefixGameTestTemplate(false)
public final class StationCoreTests {

    private StationCoreTests() {
    }

    /** Where the core goes, relative to the test structure. */
    private static final BlockPos CORE = new BlockPos(8, 1, 2);

    /** 25 alternating rods and waters: the checkerboard core, scoring 26 for one star. */
    private static final String CHESSBOARD = "FWFWFWFWFWFWFWFWFWFWFWFWF";

    @GameTest(template = "mega_drill_floor", timeoutTicks = 20)
    public static void theLatticeScoresThirtyFourAndThreeStars(GameTestHelper helper) {
        StationReactor.Analysis lattice = StationReactor.plan(
                StationReactor.parse(StationReactor.Core.URANIUM.layout), StationReactor.Core.URANIUM);
        helper.assertTrue(lattice.score() == 34, "the lattice scores 34 (" + lattice.score() + ")");
        helper.assertTrue(lattice.stars() == 3, "three stars (" + lattice.stars() + ")");
        // 9 + 4 + 12 = 25, so every channel of the lattice is filled.
        helper.assertTrue(lattice.rods() == 9 && lattice.graphite() == 4 && lattice.coolants() == 12,
                "9 rods, 4 graphite, 12 water");
        helper.assertTrue(lattice.uncooled() == 0 && lattice.holdsSteady(), "every rod cooled");
        // The tolerances allow for float rounding: 600°C within 0.5 and 8,024 FE/t within 2.
        helper.assertTrue(Math.abs(lattice.settledTemperature() - 600.0F) < 0.5F,
                "it settles at full load (" + lattice.settledTemperature() + "\u00b0C)");
        helper.assertTrue(Math.abs(lattice.plannedOutput() - 8024.0F) < 2.0F,
                "about 8,000 FE/t out (" + lattice.plannedOutput() + ")");
        helper.succeed();
    }

    /**
     * A chessboard of rods and water with no graphite scores 26, one star. With three graphite in
     * place of rods it scores 30, two stars.
     */
    @GameTest(template = "mega_drill_floor", timeoutTicks = 20)
    public static void aChessboardScoresTwentySix(GameTestHelper helper) {
        StationReactor.Analysis chess = StationReactor.plan(StationReactor.parse(CHESSBOARD),
                StationReactor.Core.URANIUM);
        helper.assertTrue(chess.score() == 26, "a chessboard scores 26 (" + chess.score() + ")");
        helper.assertTrue(chess.stars() == 1, "one star (" + chess.stars() + ")");

        // Against CHESSBOARD, the rods at 6, 8 and 16 become M and the rod at 18 is left empty.
        // The score still rises to 30 with four fewer rods.
        StationReactor.Analysis two = StationReactor.plan(
                StationReactor.parse("FWFWFWMWMWFWFWFWMW.WFWFWF"), StationReactor.Core.URANIUM);
        helper.assertTrue(two.score() == 30 && two.stars() == 2, "three graphite: 30, two stars (" + two.score() + ")");
        helper.succeed();
    }

    @GameTest(template = "mega_drill_floor", timeoutTicks = 20)
    public static void anEdgeRodNeedsFewerWaters(GameTestHelper helper) {
        // Corner rod: two neighbours, so two waters cool it.
        StationReactor.Analysis corner = StationReactor.plan(
                StationReactor.parse("FW...W..................."), StationReactor.Core.URANIUM);
        // The rod at 0 is a corner whose only neighbours are 1 and 5, and both are water.
        helper.assertTrue(corner.uncooled() == 0 && corner.score() == 2,
                "a corner rod needs only two waters (" + corner.score() + ")");

        // Middle rod with a dry side: it counts as uncooled.
        StationReactor.Analysis middle = StationReactor.plan(
                StationReactor.parse(".......W...WFW..........."), StationReactor.Core.URANIUM);
        // Read as a 5-by-5 grid in row order, the rod at 12 is the centre. Its neighbours are 7,
        // 11, 13 and 17, and 17 is left dry.
        helper.assertTrue(middle.uncooled() == 1 && middle.score() == 0 && middle.stars() == 0,
                "a middle rod with a dry side scores nothing");

        // With the fourth water it is cooled and scores.
        StationReactor.Analysis wet = StationReactor.plan(
                StationReactor.parse(".......W...WFW...W......."), StationReactor.Core.URANIUM);
        // Index 17 is the missing water. One cooled rod scores 2, the same as the corner rod
        // above.
        helper.assertTrue(wet.uncooled() == 0 && wet.score() == 2, "with its fourth water it counts");
        helper.succeed();
    }

    /**
     * Uncooled rods still generate heat: all of it is stranded, nothing scores and the core cannot
     * hold steady.
     */
    @GameTest(template = "mega_drill_floor", timeoutTicks = 20)
    public static void anUncooledRodStrandsItsHeat(GameTestHelper helper) {
        StationReactor.Channel[] plan = StationReactor.parse("FF.......................");
        StationReactor.Analysis dry = StationReactor.plan(plan, StationReactor.Core.URANIUM);
        helper.assertTrue(dry.score() == 0 && dry.uncooled() == 2, "no score from uncooled rods");
        helper.assertTrue(dry.stranded() > 0.0F
                && Math.abs(dry.stranded() - dry.generation()) < 0.5F, "all their heat is stranded");
        helper.assertTrue(!dry.holdsSteady() && dry.plannedOutput() == 0.0F,
                "the core cannot hold steady");
        helper.succeed();
    }

    // --- the core ----------------------------------------------------------------------------

    private static StationCoreBlockEntity build(GameTestHelper helper) {
        return build(helper, Direction.NORTH, CORE);
    }

    /** Places a whole station with its core at {@code at}, facing {@code facing}, and checks it forms. */
    private static StationCoreBlockEntity build(GameTestHelper helper, Direction facing, BlockPos at) {
        ServerLevel level = helper.getLevel();
        BlockPos core = helper.absolutePos(at);
        // The core is placed first, with its facing, so the parts below are laid out around it and
        // its block entity exists for the check at the end.
        level.setBlock(core, ModBlocks.STATION_CORE.get().defaultBlockState()
                .setValue(StationCoreBlock.FACING, facing), Block.UPDATE_ALL);
        for (var entry : StationLayout.PARTS.entrySet()) {
            // The core's own entry is skipped so that part's default state does not overwrite the
            // core and the facing just set.
            if (entry.getValue() != StationPart.CORE) {
                level.setBlock(StationLayout.toWorld(core, facing, entry.getKey()),
                        entry.getValue().block().defaultBlockState(), Block.UPDATE_ALL);
            }
        }
        StationCoreBlockEntity entity = (StationCoreBlockEntity) level.getBlockEntity(core);
        // The && keeps isFormed from being called on a null entity. A failed assert stops the
        // test, so callers never get null back.
        helper.assertTrue(entity != null && entity.isFormed(), "the station forms");
        return entity;
    }

    private static void plan(StationRunner runner, String layout) {
        StationReactor.Channel[] plan = StationReactor.parse(layout);
        // Character i of the layout sets channel i of the runner, so the string's order is the
        // channel order.
        for (int i = 0; i < plan.length; i++) {
            runner.setType(i, plan[i]);
        }
    }

    /** The block just outside a port, in front of its face. */
    private static BlockPos beside(StationCoreBlockEntity core, StationLayout.Port port) {
        Direction face = StationLayout.portFace(core.facing(), port);
        // portPos is the port block itself. Stepping once along its face gives the block outside
        // it, where the chests and the pipe go.
        return StationLayout.portPos(core.getBlockPos(), core.facing(), port).relative(face);
    }

    private static ChestBlockEntity chest(GameTestHelper helper, BlockPos at) {
        helper.getLevel().setBlock(at, Blocks.CHEST.defaultBlockState(), Block.UPDATE_ALL);
        return (ChestBlockEntity) helper.getLevel().getBlockEntity(at);
    }

    // --- inject ------------------------------------------------------------------------------

    @GameTest(template = "mega_drill_floor", timeoutTicks = 20)
    public static void injectAndEjectUseThePorts(GameTestHelper helper) {
        StationCoreBlockEntity core = build(helper);
        StationRunner runner = core.runner();
        ServerLevel level = helper.getLevel();
        plan(runner, StationReactor.Core.URANIUM.layout);

        // No chest: it says so rather than taking nothing.
        StationRunner.Result none = runner.inject(level, core.getBlockPos(), Direction.NORTH);
        // 13 is the whole lattice, 9 rods and 4 graphite, since nothing is in the core yet.
        helper.assertTrue(none.command() == StationRunner.Command.NO_INPUT && none.missing() == 13,
                "with nothing on the input port, inject says so (" + none + ")");

        // A chest with 9 rods and only 3 graphite: it puts in what it can, and tells you what it is short.
        ChestBlockEntity input = chest(helper, beside(core, StationLayout.Port.FUEL));
        input.setItem(0, new ItemStack(ModItems.URANIUM_FUEL_ROD.get(), 9));
        input.setItem(1, new ItemStack(ModItems.GRAPHITE_BLOCK.get(), 3));
        // Only the graphite is short: 9 rods and 3 graphite move (12), and 4 minus 3 leaves 1
        // missing. This is reported as INJECTED_PART rather than as a failure.
        StationRunner.Result part = runner.inject(level, core.getBlockPos(), Direction.NORTH);
        helper.assertTrue(part.command() == StationRunner.Command.INJECTED_PART
                && part.moved() == 12 && part.missing() == 1, "short a graphite, it puts in what there is (" + part + ")");

        input.setItem(1, new ItemStack(ModItems.GRAPHITE_BLOCK.get(), 1));
        // The rods are already in, so only the single graphite moves. A core that ends up full
        // reports INJECTED, not INJECTED_PART.
        StationRunner.Result all = runner.inject(level, core.getBlockPos(), Direction.NORTH);
        helper.assertTrue(all.command() == StationRunner.Command.INJECTED && all.moved() == 1,
                "then the last one (" + all + ")");

        // Three stars, straight out of a chest.
        StationReactor.Analysis running = StationReactor.analyse(runner.types(), runner.rods(), false,
                StationReactor.Core.URANIUM);
        helper.assertTrue(running.score() == 34 && running.stars() == 3,
                "the filled core is the lattice (" + running.score() + ")");

        // Ejecting with nowhere to put them says so.
        StationRunner.Result nowhere = runner.eject(level, core.getBlockPos(), Direction.NORTH);
        helper.assertTrue(nowhere.command() == StationRunner.Command.NO_OUTPUT,
                "with nothing on the output port, eject says so");

        ChestBlockEntity output = chest(helper, beside(core, StationLayout.Port.OUTPUT));
        StationRunner.Result out = runner.eject(level, core.getBlockPos(), Direction.NORTH);
        // The 13 moved are the 9 rods and 4 graphite the injects put in.
        helper.assertTrue(out.command() == StationRunner.Command.EJECTED && out.moved() == 13,
                "eject empties the core (" + out + ")");
        helper.assertTrue(output.countItem(ModItems.URANIUM_FUEL_ROD.get()) == 9
                && output.countItem(ModItems.GRAPHITE_BLOCK.get()) == 4, "into the output chest");

        // And the fuel port now takes nothing until the next inject.
        helper.assertTrue(runner.fuelPort().insertItem(0, new ItemStack(ModItems.URANIUM_FUEL_ROD.get()), true)
                .getCount() == 1, "after an eject the fuel port takes nothing until the next inject");
        helper.succeed();
    }

    /**
     * A pipe pulling from the output port offers nothing to push into, so eject leaves the parts at
     * the port and the pipe draws them out into the chest beyond it.
     */
    @GameTest(template = "mega_drill_floor", timeoutTicks = 400)
    public static void ejectDrainsThroughAPipePullingFromThePort(GameTestHelper helper) {
        StationCoreBlockEntity core = build(helper);
        StationRunner runner = core.runner();
        ServerLevel level = helper.getLevel();
        loadLattice(helper, core);

        // A pipe in front of the output port, with a chest beyond it.
        Direction face = StationLayout.portFace(core.facing(), StationLayout.Port.OUTPUT);
        BlockPos pipeAt = beside(core, StationLayout.Port.OUTPUT);
        ChestBlockEntity output = chest(helper, pipeAt.relative(face));
        CableBlock pipe = (CableBlock) ModBlocks.ITEM_PIPE.get();
        // connect works out the pipe's sides from its neighbours as it is placed. The next step
        // then overrides only the side facing the port.
        level.setBlock(pipeAt, pipe.connect(pipe.defaultBlockState(), level, pipeAt), Block.UPDATE_ALL);

        // The pipe's side toward the port extracts.
        level.setBlock(pipeAt, level.getBlockState(pipeAt)
                .setValue(CableBlock.SIDES.get(face.getOpposite()), CableSide.EXTRACT),
                Block.UPDATE_ALL);
        // Called after both setBlock calls, so it sees the pipe with its extracting side.
        CableNetwork.changed(level, pipeAt);

        // Nothing takes a push, so the core reports it is draining; the pipe carries the parts off over the next ticks.
        StationRunner.Result out = runner.eject(level, core.getBlockPos(), core.facing());
        // All 13 parts are still counted when eject returns, since none were pushed. The pipe
        // moves them later, so the chest is checked in succeedWhen below.
        helper.assertTrue(out.command() == StationRunner.Command.DRAINING && out.missing() == 13,
                "a pulling pipe offers nothing to push into, so the core drains instead of failing (" + out + ")");

        // succeedWhen reruns these checks every tick until they all pass, or until the 400-tick
        // timeout fails the test.
        helper.succeedWhen(() -> {
            helper.assertTrue(output.countItem(ModItems.URANIUM_FUEL_ROD.get()) == 9
                    && output.countItem(ModItems.GRAPHITE_BLOCK.get()) == 4, "the pipe carries all 13 parts to the chest");
            for (int i = 0; i < 25; i++) {
                helper.assertTrue(runner.item(i).isEmpty(), "the core is empty");
            }
        });
    }

    // --- running -----------------------------------------------------------------------------

    /**
     * A core of nothing but rods and no water channels: nothing is cooled, so the stranded heat warms
     * the core and no power is made.
     */
    @GameTest(template = "mega_drill_floor", timeoutTicks = 400)
    public static void theLatticeRunsAndUncooledRodsHeatTheCore(GameTestHelper helper) {
        StationCoreBlockEntity core = build(helper);
        StationRunner runner = core.runner();

        // Every channel a rod: nothing is cooled, so nothing scores and everything is stranded.
        plan(runner, "FFFFFFFFFFFFFFFFFFFFFFFFF");
        for (int i = 0; i < 25; i++) {
            runner.fuelPort().insertItem(i, new ItemStack(ModItems.URANIUM_FUEL_ROD.get()), false);
        }
        // At 1,000 mB a bucket this is 16 buckets of water. The plan has no water channels for it
        // to reach.
        runner.waterPort().fill(new net.neoforged.neoforge.fluids.FluidStack(net.minecraft.world.level.material.Fluids.WATER,
                1000 * 16), net.neoforged.neoforge.fluids.capability.IFluidHandler.FluidAction.EXECUTE);

        // With no water channels the heat has nowhere to go.
        helper.runAfterDelay(300, () -> {
            // 300°C is the bar this test sets for "warmed"; the lattice settles at 600°C.
            helper.assertTrue(runner.temperature() > 300.0F,
                    "the stranded heat warms the core (" + runner.temperature() + "\u00b0C)");
            helper.assertTrue(runner.output() == 0, "and makes no power");
            helper.succeed();
        });
    }

    // --- the two cores -----------------------------------------------------------------------

    /**
     * The MOX cross: 8 rods, 4 graphite and a control rod score 47 and three stars, settling at full
     * load for about 16,000 FE/t.
     */
    @GameTest(template = "mega_drill_floor", timeoutTicks = 20)
    public static void theMoxCrossScoresFortySeven(GameTestHelper helper) {
        StationReactor.Analysis cross = StationReactor.plan(StationReactor.parse(StationReactor.Core.MOX.layout),
                StationReactor.Core.MOX);
        helper.assertTrue(cross.score() == 47 && cross.stars() == 3, "the cross scores 47 and three stars (" + cross.score() + ")");
        helper.assertTrue(cross.rods() == 8 && cross.graphite() == 4 && cross.controls() == 1, "8 rods, 4 graphite, 1 control rod");
        helper.assertTrue(cross.hot() == 4 && cross.runaway() == 0, "the four hot rods are tamed");
        helper.assertTrue(Math.abs(cross.settledTemperature() - 600.0F) < 0.5F,
                "it settles at full load (" + cross.settledTemperature() + "\u00b0C)");
        helper.assertTrue(Math.abs(cross.plannedOutput() - 15980.0F) < 5.0F,
                "about 16,000 FE/t out (" + cross.plannedOutput() + ")");

        // The same plan read in the uranium core: there a control rod does nothing.
        StationReactor.Analysis wasted = StationReactor.plan(StationReactor.parse(StationReactor.Core.MOX.layout),
                StationReactor.Core.URANIUM);
        // Same string, same channels. Only the core differs, and the uranium core counts no
        // control rods.
        helper.assertTrue(wasted.controls() == 0, "a control rod does nothing in the uranium core");
        helper.succeed();
    }

    /** Without the control rod the four hot MOX rods run away. */
    @GameTest(template = "mega_drill_floor", timeoutTicks = 20)
    public static void hotMoxRodsNeedAControlRod(GameTestHelper helper) {
        // Swap the control rod for water.
        StationReactor.Analysis wild = StationReactor.plan(
                StationReactor.parse(StationReactor.Core.MOX.layout.replace('C', 'W')), StationReactor.Core.MOX);
        helper.assertTrue(wild.runaway() == 4 && wild.stars() == 0,
                "four runaway rods, no stars (" + wild.runaway() + ")");
        // Of the 8 rods, the 4 that run away score nothing, leaving the other 4 to make the 16.
        helper.assertTrue(wild.score() == 16, "only the corner rods score (" + wild.score() + ")");
        helper.assertTrue(!wild.holdsSteady(), "their heat is stranded");
        helper.succeed();
    }

    // --- facing ------------------------------------------------------------------------------

    /** A station turned to face east still ejects into the chest in front of its output port. */
    @GameTest(template = "mega_drill_floor", timeoutTicks = 20)
    public static void ejectFindsTheChestOnAStationFacingEast(GameTestHelper helper) {
        StationCoreBlockEntity core = build(helper, Direction.EAST, new BlockPos(17, 1, 8));
        loadLattice(helper, core);

        BlockPos output = beside(core, StationLayout.Port.OUTPUT);
        ChestBlockEntity into = chest(helper, output);

        // Passes the core's own facing. The other tests pass NORTH because their station faces
        // north.
        StationRunner.Result out = core.runner().eject(helper.getLevel(), core.getBlockPos(), core.facing());
        helper.assertTrue(out.command() == StationRunner.Command.EJECTED && out.moved() == 13,
                "eject finds the chest (" + out + ")");
        helper.assertTrue(into.countItem(ModItems.URANIUM_FUEL_ROD.get()) == 9
                && into.countItem(ModItems.GRAPHITE_BLOCK.get()) == 4, "and the parts are in it");
        helper.succeed();
    }

    private static void loadLattice(GameTestHelper helper, StationCoreBlockEntity core) {
        StationRunner runner = core.runner();
        plan(runner, StationReactor.Core.URANIUM.layout);
        ChestBlockEntity input = chest(helper, beside(core, StationLayout.Port.FUEL));
        input.setItem(0, new ItemStack(ModItems.URANIUM_FUEL_ROD.get(), 9));
        input.setItem(1, new ItemStack(ModItems.GRAPHITE_BLOCK.get(), 4));
        StationRunner.Result in = runner.inject(helper.getLevel(), core.getBlockPos(), core.facing());
        helper.assertTrue(in.command() == StationRunner.Command.INJECTED && in.moved() == 13, "the lattice goes in (" + in + ")");
    }

    /** Switching core with parts inside ejects them first, and is refused when they have nowhere to go. */
    @GameTest(template = "mega_drill_floor", timeoutTicks = 20)
    public static void switchingCoreEjectsFirst(GameTestHelper helper) {
        StationCoreBlockEntity core = build(helper);
        StationRunner runner = core.runner();
        ServerLevel level = helper.getLevel();
        plan(runner, StationReactor.Core.URANIUM.layout);

        ChestBlockEntity input = chest(helper, beside(core, StationLayout.Port.FUEL));
        input.setItem(0, new ItemStack(ModItems.URANIUM_FUEL_ROD.get(), 9));
        input.setItem(1, new ItemStack(ModItems.GRAPHITE_BLOCK.get(), 4));
        runner.inject(level, core.getBlockPos(), Direction.NORTH);

        // No output chest: the switch is refused and the core is unchanged.
        StationRunner.Result refused = runner.switchCore(level, core.getBlockPos(), Direction.NORTH, StationReactor.Core.MOX);
        helper.assertTrue(refused.command() == StationRunner.Command.NO_OUTPUT
                && runner.core() == StationReactor.Core.URANIUM,
                "with nowhere for its parts to go, the core does not switch (" + refused + ")");

        ChestBlockEntity output = chest(helper, beside(core, StationLayout.Port.OUTPUT));
        StationRunner.Result switched = runner.switchCore(level, core.getBlockPos(), Direction.NORTH, StationReactor.Core.MOX);
        helper.assertTrue(switched.command() == StationRunner.Command.SWITCHED && switched.moved() == 13
                && runner.core() == StationReactor.Core.MOX, "it ejects the 13 parts and switches (" + switched + ")");

        // The rods went into the output chest.
        helper.assertTrue(output.countItem(ModItems.URANIUM_FUEL_ROD.get()) == 9, "the rods are in the output chest");
        // The uranium plan is kept, and the fuel port no longer takes uranium.
        helper.assertTrue(java.util.Arrays.equals(runner.plan(StationReactor.Core.URANIUM),
                StationReactor.parse(StationReactor.Core.URANIUM.layout)), "the uranium plan is kept");
        helper.assertTrue(runner.fuelPort().insertItem(0, new ItemStack(ModItems.URANIUM_FUEL_ROD.get()), true)
                .getCount() == 1, "the MOX core takes no uranium rods");
        helper.succeed();
    }

    // --- old data ----------------------------------------------------------------------------

    /**
     * Channels saved as CONTROL or TARGET load as empty, and a control rod saved in the channel
     * inventory ends up at the output port.
     */
    @GameTest(template = "mega_drill_floor", timeoutTicks = 20)
    public static void anOldControlRodChannelLoadsEmpty(GameTestHelper helper) {
        StationCoreBlockEntity core = build(helper);
        ServerLevel level = helper.getLevel();
        var tag = core.saveWithoutMetadata(level.registryAccess());

        int[] plan = tag.getIntArray("plan");
        // The plan is saved as Channel ordinals, so these two entries mean CONTROL and TARGET only
        // while the enum keeps its order. Reordering its constants would change what every saved
        // plan loads as.
        plan[0] = StationReactor.Channel.CONTROL.ordinal();   // an old control channel...
        plan[1] = StationReactor.Channel.TARGET.ordinal();    // ...and an old injection target
        tag.putIntArray("plan", plan);

        // ...holding a control rod in slot 0 of the saved channel items.
        net.minecraft.nbt.CompoundTag channels = tag.getCompound("channels");
        // A new list replaces whatever channel items were saved, so channel 0's control rod is the
        // only channel item loaded.
        net.minecraft.nbt.ListTag items = new net.minecraft.nbt.ListTag();
        net.minecraft.nbt.CompoundTag rod = (net.minecraft.nbt.CompoundTag)
                new ItemStack(ModItems.CONTROL_ROD.get()).save(level.registryAccess());
        // Slot 0 is the same channel that the plan above marks as CONTROL.
        rod.putInt("Slot", 0);
        items.add(rod);
        channels.put("Items", items);
        // Puts the compound back so the edit also counts when "channels" was absent from the saved
        // tag.
        tag.put("channels", channels);

        core.loadWithComponents(tag, level.registryAccess());
        StationRunner runner = core.runner();
        helper.assertTrue(runner.type(0) == StationReactor.Channel.EMPTY
                && runner.type(1) == StationReactor.Channel.EMPTY, "the retired channels load as empty");
        // The control rod from channel 0 does not stay in a channel. It is moved to slot 0 of the
        // output port.
        helper.assertTrue(runner.outputPort().getStackInSlot(0).is(ModItems.CONTROL_ROD.get()),
                "and the control rod waits at the output port");
        helper.succeed();
    }
}
