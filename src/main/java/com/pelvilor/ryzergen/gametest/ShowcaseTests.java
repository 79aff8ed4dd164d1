package com.pelvilor.ryzergen.gametest;

import com.pelvilor.ryzergen.creative.CreativeSourceBlock;
import com.pelvilor.ryzergen.showcase.Showcase;

import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

/**
 * The showcase gallery, machine by machine: each structure is placed alone
 * and must form. A part left as placed fails the test, and the failure names
 * that part.
 */
@GameTestHolder("ryzergen")
@PrefixGameTestTemplate(false)
public final class ShowcaseTests {
	private ShowcaseTests() {
	}

	private static void forms(GameTestHelper helper, String name) {
		// Names must match Showcase.ROW exactly; no match throws and fails the test.
		var machine = Showcase.ROW.stream().filter(m -> m.name().equals(name)).findFirst().orElseThrow();
		// The layout as placed, to compare the formed blocks against.
		Map<BlockPos, BlockState> layout = machine.layout();
		// Shift the layout so its lowest x and z sit at 1.
		int lx = Integer.MAX_VALUE;
		int lz = Integer.MAX_VALUE;
		for (var pos : layout.keySet()) {
			lx = Math.min(lx, pos.getX());
			lz = Math.min(lz, pos.getZ());
		}
		// For example, parts with x from -2 to 3 give lx=-2 and origin x 3, so the lowest part
		// lands at relative x 1. Layout y is added to 1.
		var origin = helper.absolutePos(new BlockPos(1 - lx, 1, 1 - lz));
		Showcase.placeAlone(helper.getLevel(), machine, origin);
		helper.succeedWhen(() -> {
			for (var e : layout.entrySet()) {
				var placed = e.getValue();
				// Creative sources are not structure parts and stay as placed.
				if (placed.getBlock() instanceof CreativeSourceBlock) {
					continue;
				}
				// Layout keys are read as offsets from origin.
				var pos = origin.offset(e.getKey());
				// Any change from the placed state counts as formed, so the test only needs every
				// part to differ.
				helper.assertTrue(!helper.getLevel().getBlockState(pos).equals(placed),
						name + " formed (part at " + e.getKey() + " still as placed: " + placed + ")");
			}
		});
	}

	/**
	 * Each structure has 40 ticks to form after placement.
	 */
	@GameTest(template = "mega_drill_floor", timeoutTicks = 40)
	public static void showcaseMicroreactorForms(GameTestHelper helper) {
		forms(helper, "Microreactor");
	}

	@GameTest(template = "mega_drill_floor", timeoutTicks = 40)
	public static void showcaseContainerBatteryForms(GameTestHelper helper) {
		forms(helper, "Container Battery");
	}

	@GameTest(template = "mega_drill_floor", timeoutTicks = 40)
	public static void showcasePoolForms(GameTestHelper helper) {
		forms(helper, "Cooling Pool");
	}

	@GameTest(template = "mega_drill_floor", timeoutTicks = 40)
	public static void showcaseAssemblerForms(GameTestHelper helper) {
		forms(helper, "Assembler");
	}

	@GameTest(template = "mega_drill_floor", timeoutTicks = 40)
	public static void showcaseStationForms(GameTestHelper helper) {
		forms(helper, "Fission Station");
	}

	@GameTest(template = "mega_drill_floor", timeoutTicks = 40)
	public static void showcaseBreederForms(GameTestHelper helper) {
		forms(helper, "Breeder Reactor");
	}

	@GameTest(template = "mega_drill_floor", timeoutTicks = 40)
	public static void showcaseMegaDrillForms(GameTestHelper helper) {
		forms(helper, "Mega Drill");
	}
}
