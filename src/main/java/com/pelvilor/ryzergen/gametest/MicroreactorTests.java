/*
 * Builds a microreactor from four part blocks, all placed facing north, with the heart and coolant
 * jacket in front and two machine units behind them to the south. It then checks the result with
 * succeedWhen, whose lambda reruns each tick until every assertion holds or 400 ticks pass. First
 * it requires each part to hold a slot other than NONE. Next it requires capabilities only on the
 * expected faces of the back blocks. Finally it feeds a sealed fuel core and water through those
 * ports and expects the heart to run and the energy port to hold power.
 */
package com.pelvilor.ryzergen.gametest;

import com.pelvilor.ryzergen.machine.microreactor.MicroreactorPartBlock;
import com.pelvilor.ryzergen.machine.microreactor.MicroreactorSlot;
import com.pelvilor.ryzergen.machine.microreactor.ReactorHeartBlockEntity;
import com.pelvilor.ryzergen.registry.ModBlocks;
import com.pelvilor.ryzergen.registry.ModItems;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.material.Fluids;
import net.neoforged.neoforge.capabilities.BlockCapability;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

import org.jetbrains.annotations.Nullable;

/**
 * The microreactor, end to end: the four parts assemble from editor
 * placements, the back block routes power, water and fuel, and a sealed fuel
 * core put in through it runs the reactor.
 */
@GameTestHolder("ryzergen")
@PrefixGameTestTemplate(false)
public final class MicroreactorTests {
	/**
	 * Positions are relative to the test structure; the back blocks sit south of the front ones
	 * because every part is placed facing north.
	 */
	private static final BlockPos LOWER_FRONT = new BlockPos(5, 1, 5);
	private static final BlockPos UPPER_FRONT = LOWER_FRONT.above();
	private static final BlockPos LOWER_BACK = LOWER_FRONT.south();
	private static final BlockPos UPPER_BACK = LOWER_BACK.above();

	private MicroreactorTests() {
	}

	/**
	 * Asserts the ports sit on the back blocks and nowhere else, then feeds a
	 * core and water through them and checks the reactor runs and makes power.
	 */
	@GameTest(template = "mega_drill_floor", timeoutTicks = 400)
	public static void microreactorPortsSitOnTheBackBlock(GameTestHelper helper) {
		place(helper, LOWER_FRONT, ModBlocks.REACTOR_HEART.get());
		place(helper, UPPER_FRONT, ModBlocks.COOLANT_JACKET.get());
		place(helper, LOWER_BACK, ModBlocks.REACTOR_MACHINE_UNIT.get());
		place(helper, UPPER_BACK, ModBlocks.REACTOR_MACHINE_UNIT.get());
		helper.succeedWhen(() -> {
			for (var pos : List.of(LOWER_FRONT, UPPER_FRONT, LOWER_BACK, UPPER_BACK)) {
				// A NONE slot means the structure has not formed yet; the failed assertion makes
				// succeedWhen retry next tick.
				helper.assertTrue(helper.getBlockState(pos).getValue(MicroreactorPartBlock.SLOT) != MicroreactorSlot.NONE,
						"the four parts formed a microreactor");
			}
			// Power, water and steam on the lower back block...
			var energy = cap(helper, Capabilities.EnergyStorage.BLOCK, LOWER_BACK, Direction.SOUTH);
			helper.assertTrue(energy != null, "energy port on the back of the lower back block");
			helper.assertTrue(cap(helper, Capabilities.EnergyStorage.BLOCK, LOWER_BACK, Direction.EAST) == null,
					"no energy port on the lower back block's flank");

			var water = cap(helper, Capabilities.FluidHandler.BLOCK, LOWER_BACK, Direction.EAST);
			// SIMULATE probes whether water is accepted without changing the tank, so this check
			// can repeat each retry.
			helper.assertTrue(water != null && water.fill(new FluidStack(Fluids.WATER, 1000),
					IFluidHandler.FluidAction.SIMULATE) > 0, "water inlet on the lower back block's east flank");
			var steam = cap(helper, Capabilities.FluidHandler.BLOCK, LOWER_BACK, Direction.WEST);
			// A port that accepts no water at all is taken as the outlet, which tells it apart
			// from the inlet on the opposite flank.
			helper.assertTrue(steam != null && steam.fill(new FluidStack(Fluids.WATER, 1000),
					IFluidHandler.FluidAction.SIMULATE) == 0, "steam outlet (which takes nothing in) on the lower back block's west flank");

			// ...and the fuel ports on the upper back block's flanks.
			var fuelIn = cap(helper, Capabilities.ItemHandler.BLOCK, UPPER_BACK, Direction.EAST);
			// Slot 0 accepting a sealed core marks the inlet; the west port must reject the same
			// stack.
			helper.assertTrue(fuelIn != null && fuelIn.isItemValid(0, new ItemStack(ModItems.SEALED_FUEL_CORE.get())),
					"fuel inlet on the upper back block's east flank");
			var fuelOut = cap(helper, Capabilities.ItemHandler.BLOCK, UPPER_BACK, Direction.WEST);
			helper.assertTrue(fuelOut != null && !fuelOut.isItemValid(0, new ItemStack(ModItems.SEALED_FUEL_CORE.get())),
					"spent-core outlet on the upper back block's west flank");

			helper.assertTrue(cap(helper, Capabilities.ItemHandler.BLOCK, LOWER_FRONT, Direction.EAST) == null,
					"no fuel port on the front block");
			helper.assertTrue(cap(helper, Capabilities.FluidHandler.BLOCK, UPPER_BACK, Direction.UP) == null,
					"no coolant intake on top");

			// Then run it.
			if (fuelIn.getStackInSlot(0).isEmpty()) {
				// The lambda runs again on every retry, so the empty check keeps it from inserting
				// a new core each tick.
				fuelIn.insertItem(0, new ItemStack(ModItems.SEALED_FUEL_CORE.get()), false);
			}
			// This runs with EXECUTE on every retry, so the water is topped up each time the check
			// repeats.
			water.fill(new FluidStack(Fluids.WATER, 4000), IFluidHandler.FluidAction.EXECUTE);
			// The cast assumes the heart's block entity sits at the lower front position where it
			// was placed.
			var heart = (ReactorHeartBlockEntity) helper.getBlockEntity(LOWER_FRONT);
			helper.assertTrue(heart.status().running(), "the reactor runs on a core fed through the fuel port");
			helper.assertTrue(energy.getEnergyStored() > 0, "the reactor makes power");
		});
	}

	private static void place(GameTestHelper helper, BlockPos pos, Block block) {
		// Fixing every part to face north is what makes the east and west flank checks above point
		// at the intended ports.
		helper.setBlock(pos, block.defaultBlockState().setValue(MicroreactorPartBlock.FACING, Direction.NORTH));
	}

	@Nullable
	private static <T> T cap(GameTestHelper helper, BlockCapability<T, @Nullable Direction> capability, BlockPos pos, Direction side) {
		// absolutePos turns the test-relative position into a world position, and side picks the
		// face whose capability is queried; null means that face exposes none.
		return helper.getLevel().getCapability(capability, helper.absolutePos(pos), side);
	}
}
