package com.pelvilor.ryzergen.gametest;

import com.pelvilor.ryzergen.machine.MachineClock;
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
import net.neoforged.neoforge.energy.IEnergyStorage;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;
import net.neoforged.neoforge.items.IItemHandler;

/**
 * A machine shows what it is doing.
 *
 * <p>The electrorefiner is taken through four states in turn, and the look its clock
 * reports is checked at the end of each.
 */
@GameTestHolder("ryzergen")
@PrefixGameTestTemplate(false)
public final class MachineLookTests {

    private static final BlockPos AT = new BlockPos(5, 1, 5);

    /** Ticks spent in each stage; the look is checked on the last one. */
    private static final int STAGE = 30;

    private MachineLookTests() {
    }

    @GameTest(template = "mega_drill_floor", timeoutTicks = 200)
    public static void electrorefinerShowsWhatItIsDoing(GameTestHelper helper) {
        helper.setBlock(AT, ModBlocks.ELECTROREFINER.get());
        ProcessingBlockEntity machine = (ProcessingBlockEntity) helper.getBlockEntity(AT);

        // { no power, power and no feed, both, nothing left to feed it }: the four
        // looks, in the order they come up.
        MachineClock.Look[] expected = {
                MachineClock.Look.OFF, MachineClock.Look.STANDBY, MachineClock.Look.WORKING, MachineClock.Look.STARVED};

        // A one-element array lets the tick lambda keep a running count.
        int[] tick = {0};
        helper.onEachTick(() -> {
            // The stage is read before the increment. For example, tick 45 gives stage 1 at 15.
            int stage = tick[0] / STAGE;
            int at = tick[0]++ % STAGE;
            // After 4 x 30 = 120 ticks nothing more is done. That is well inside the 200-tick
            // timeout.
            if (stage >= expected.length) {
                return;
            }
            IEnergyStorage energy = helper.getLevel()
                    .getCapability(Capabilities.EnergyStorage.BLOCK,
                            helper.absolutePos(AT), Direction.EAST);
            IItemHandler items = helper.getLevel()
                    .getCapability(Capabilities.ItemHandler.BLOCK,
                            helper.absolutePos(AT), Direction.UP);
            helper.assertTrue(energy != null && items != null, "the machine takes power and items on its sides");

            // Salt arrives on tick 60, the first tick after the STANDBY look was checked on tick
            // 59.
            if (stage == 2 && at == 0) {
                // Salt goes in only once the STANDBY stage has been checked.
                ItemStack left = items.insertItem(0,
                        new ItemStack(ModItems.ORE_DROPS.get(OreType.SALT).get(), 2), false);
                helper.assertTrue(left.isEmpty(), "the cell takes salt");
            }
            // Stage 0 gets no power, so its look is OFF. Stage 3 keeps power on, so STARVED comes
            // from the empty feed, not from a lack of power.
            if (stage == 1 || stage == 2) {
                energy.receiveEnergy(1500, false);
            } else if (stage == 3) {
                energy.receiveEnergy(1000, false);
            }

            // The look is read only on the 30th tick of a stage, leaving the machine 29 ticks to
            // settle.
            if (at == STAGE - 1) {
                helper.assertTrue(machine.clock().look() == expected[stage],
                        "stage " + stage + " shows " + expected[stage]
                                + " (shows " + machine.clock().look() + ")");
            }
        });

        helper.succeedWhen(() -> helper.assertTrue(tick[0] >= expected.length * STAGE, "every stage checked"));
    }
}
