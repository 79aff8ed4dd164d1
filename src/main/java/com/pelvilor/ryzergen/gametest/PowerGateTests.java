package com.pelvilor.ryzergen.gametest;

import com.pelvilor.ryzergen.machine.processing.ProcessingBlockEntity;
import com.pelvilor.ryzergen.material.OreType;
import com.pelvilor.ryzergen.registry.ModBlocks;
import com.pelvilor.ryzergen.registry.ModItems;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

/**
 * Machine power gating against real blocks: a trickle below a machine's draw
 * makes no progress, while its full draw runs it.
 */
@GameTestHolder("ryzergen")
@PrefixGameTestTemplate(false)
public final class PowerGateTests {
	private static final BlockPos AT = new BlockPos(5, 1, 5);
	/** Under the electrorefiner's draw: it makes no progress. */
	private static final int TRICKLE = 500;
	/** Enough for its draw: it runs. */
	private static final int FULL = 1500;
	/** Tick the salt goes in and the power toggling starts. */
	private static final int SALT_AT = 40;
	/** Tick the full draw starts arriving. */
	private static final int FULL_AT = 200;

	private PowerGateTests() {
	}

	/**
	 * Toggles the machine on and off while feeding it a trickle, checking it
	 * makes no progress, then leaves it on with its full draw and checks it
	 * runs.
	 */
	@GameTest(template = "mega_drill_floor", timeoutTicks = 400)
	public static void aTrickleCannotRunAGatedMachine(GameTestHelper helper) {
		helper.setBlock(AT, ModBlocks.ELECTROREFINER.get());
		var machine = (ProcessingBlockEntity) helper.getBlockEntity(AT);

		// One-element arrays let the tick lambda change these values.
		int[] tick = {0};
		// Tracks the machine's power state as the test toggles it.
		boolean[] on = {true};
		helper.onEachTick(() -> {
			int t = tick[0]++;
			var energy = helper.getLevel().getCapability(Capabilities.EnergyStorage.BLOCK,
					helper.absolutePos(AT), Direction.EAST);
			var items = helper.getLevel().getCapability(Capabilities.ItemHandler.BLOCK,
					helper.absolutePos(AT), Direction.UP);
			helper.assertTrue(energy != null && items != null, "the machine takes power and items on its sides");
			// Both salt must be accepted, because insertItem returns what it left over.
			if (t == SALT_AT) {
				helper.assertTrue(items.insertItem(0, new ItemStack(ModItems.ORE_DROPS.get(OreType.SALT).get(), 2), false).isEmpty(),
						"the cell takes salt");
			}
			// Switch the machine on for two ticks of every eight.
			if (t >= SALT_AT && t < FULL_AT) {
				// With SALT_AT=40, offsets 6 and 7 of each eight are on: ticks 46-47, 54-55 and so
				// on. Since on starts true, tick 40 switches it off.
				boolean want = (t - SALT_AT) % 8 >= 6;
				if (want != on[0]) {
					machine.togglePower();
					on[0] = want;
				}
			} else if (t == FULL_AT && !on[0]) {
				// Leave it on for the full draw.
				machine.togglePower();
				on[0] = true;
			}
			// Power arrives every tick whether the machine is on or off: 500 before tick 200 and
			// 1500 from it on.
			energy.receiveEnergy(t < FULL_AT ? TRICKLE : FULL, false);
			if (t < FULL_AT) {
				// A failed assertion in onEachTick fails the test at that tick, so progress must
				// stay 0 through tick 199.
				helper.assertTrue(machine.progress() == 0,
						"a trickle makes no progress (tick " + t + ", progress " + machine.progress() + ")");
			}
		});
		// tick[0] > 220 needs ticks 200 through 220, which is 21 ticks at full draw, before
		// progress can count as success.
		helper.succeedWhen(() -> helper.assertTrue(tick[0] > FULL_AT + 20 && machine.progress() > 0,
				"its full draw runs it (progress " + machine.progress() + ")"));
	}
}
