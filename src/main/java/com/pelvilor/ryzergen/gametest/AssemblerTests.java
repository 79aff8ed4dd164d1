/*
 * Game tests for the assembler: each test builds a complete north-facing cell, sets pattern ghosts
 * on the controller's block entity, fills the input port through its item capability and then
 * checks the output, buffer and status. build must run before anything else, because the ports
 * only answer once the cell has formed. Port positions come from the same layout, rotated by the
 * NORTH facing that build gives the controller.
 */
package com.pelvilor.ryzergen.gametest;

import com.pelvilor.ryzergen.machine.assembler.AssemblerBlockEntity;
import com.pelvilor.ryzergen.machine.assembler.AssemblerLayout;
import com.pelvilor.ryzergen.machine.assembler.AssemblerPart;
import com.pelvilor.ryzergen.machine.assembler.AssemblerPartBlock;
import com.pelvilor.ryzergen.registry.ModBlocks;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.energy.IEnergyStorage;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.items.ItemHandlerHelper;

/**
 * The assembly table, built by hand and made to work.
 *
 * <p>Each test builds the cell part by part, read from the same {@link AssemblerLayout}
 * the mod reads, then fills its ports the way a player would.
 */
@GameTestHolder("ryzergen")
@PrefixGameTestTemplate(false)
public final class AssemblerTests {

    /**
     * Relative to the test structure: build converts it with absolutePos, but port() does not, so
     * its callers apply absolutePos themselves.
     */
    private static final BlockPos CONTROLLER = new BlockPos(5, 1, 5);

    private AssemblerTests() {
    }

    /**
     * Places the controller first, then every other layout cell in world space, and fails the test
     * at once if the controller does not report itself formed.
     */
    private static AssemblerBlockEntity build(GameTestHelper helper) {
        BlockPos controller = helper.absolutePos(CONTROLLER);
        helper.getLevel().setBlockAndUpdate(controller,
                ModBlocks.ASSEMBLER_CONTROLLER.get().defaultBlockState()
                        .setValue(AssemblerPartBlock.FACING, Direction.NORTH));
        // Cells are numbered from 1 through CELLS inclusive.
        for (int cell = 1; cell <= AssemblerLayout.CELLS; cell++) {
            BlockPos pos = AssemblerLayout.cell(cell);
            AssemblerPart part = AssemblerLayout.partAt(pos);
            // Skipping this cell keeps the north-facing controller placed above instead of
            // overwriting it with a default block state.
            if (part == AssemblerPart.CONTROLLER) {
                continue;
            }
            // The rotation has to be the same NORTH that was set on the controller, or the parts
            // would land outside the shape it checks.
            helper.getLevel().setBlockAndUpdate(
                    AssemblerLayout.toWorld(controller, Direction.NORTH, pos), part.block().defaultBlockState());
        }
        AssemblerBlockEntity assembler = (AssemblerBlockEntity) helper.getBlockEntity(CONTROLLER);
        helper.assertTrue(assembler.isFormed(), "the cell forms once every part is in");
        return assembler;
    }

    /**
     * Returns a structure-relative position, because CONTROLLER is relative.
     */
    private static BlockPos port(AssemblerLayout.Port port) {
        return AssemblerLayout.toWorld(CONTROLLER, Direction.NORTH, port.cell());
    }

    private static IItemHandler items(GameTestHelper helper, AssemblerLayout.Port port) {
        // The port's face is rotated for a north-facing cell, and the capability is looked up on
        // that side.
        Direction face = port.face(Direction.NORTH);
        return helper.getLevel().getCapability(Capabilities.ItemHandler.BLOCK, helper.absolutePos(port(port)), face);
    }

    private static IEnergyStorage energy(GameTestHelper helper) {
        AssemblerLayout.Port port = AssemblerLayout.Port.ENERGY;
        return helper.getLevel().getCapability(Capabilities.EnergyStorage.BLOCK, helper.absolutePos(port(port)),
                port.face(Direction.NORTH));
    }

    /**
     * Sums the matching counts over all slots, so stacks split across slots add up; a handler with
     * no slots gives 0.
     */
    private static int count(IItemHandler handler, Item item) {
        int n = 0;
        for (int slot = 0; slot < handler.getSlots(); slot++) {
            ItemStack stack = handler.getStackInSlot(slot);
            n += stack.is(item) ? stack.getCount() : 0;
        }
        return n;
    }

    /** Two patterns from planks, sticks and a crafting table, made in turn. */
    @GameTest(template = "mega_drill_floor", timeoutTicks = 600)
    public static void craftsItsPatternsInTurn(GameTestHelper helper) {
        // The first argument picks the pattern and the second picks its grid cell; indices 0,1,3,4
        // form a 2x2 only in a grid three wide, read row by row, and 0 with 3 is a column of two.
        AssemblerBlockEntity assembler = build(helper);
        // Sticks: two planks, one above the other.
        assembler.setGhost(0, 0, new ItemStack(Items.OAK_PLANKS));
        assembler.setGhost(0, 3, new ItemStack(Items.OAK_PLANKS));
        // Crafting table: a 2x2 of planks.
        for (int c : new int[]{0, 1, 3, 4}) {
            assembler.setGhost(1, c, new ItemStack(Items.OAK_PLANKS));
        }

        IItemHandler in = items(helper, AssemblerLayout.Port.ITEMS_IN);
        IItemHandler out = items(helper, AssemblerLayout.Port.ITEMS_OUT);
        helper.assertTrue(in != null && out != null && energy(helper) != null, "the ports take items and energy");

        // Only what a pattern uses is let in.
        helper.assertTrue(
                ItemHandlerHelper.insertItemStacked(in, new ItemStack(Items.COBBLESTONE, 4), true).getCount() == 4,
                "the buffer refuses what no pattern uses");
        // The cobblestone check above only simulates, so its refusal leaves the buffer untouched;
        // this insert is real. The 12 planks are exactly enough: 2 stick crafts use 4 planks for 8
        // sticks, and 2 table crafts use 8 planks.
        helper.assertTrue(ItemHandlerHelper.insertItemStacked(in, new ItemStack(Items.OAK_PLANKS, 12), false).isEmpty(),
                "the buffer takes the planks");

        // Energy is pushed every tick and executed, not simulated, so power never limits how fast
        // the assembler works here.
        helper.onEachTick(() -> energy(helper).receiveEnergy(1000, false));

        // The check is retried each tick until every assert passes or the 600-tick timeout ends
        // the test.
        helper.succeedWhen(() -> {
            int sticks = count(out, Items.STICK);
            int tables = count(out, Items.CRAFTING_TABLE);
            helper.assertTrue(sticks == 8 && tables == 2,
                    "it makes both, in turn (sticks " + sticks + ", tables " + tables + ")");
            helper.assertTrue(count(in, Items.OAK_PLANKS) == 0, "every plank is used");
        });
    }

    /**
     * The pattern set with oak also makes sticks from birch, as the recipe allows.
     */
    @GameTest(template = "mega_drill_floor", timeoutTicks = 300)
    public static void takesWhatTheRecipeTakes(GameTestHelper helper) {
        // Only oak is in the pattern, but the recipe allows birch: 4 birch planks make 2 crafts of
        // 4 sticks, giving 8.
        AssemblerBlockEntity assembler = build(helper);
        assembler.setGhost(0, 0, new ItemStack(Items.OAK_PLANKS));
        assembler.setGhost(0, 3, new ItemStack(Items.OAK_PLANKS));

        IItemHandler in = items(helper, AssemblerLayout.Port.ITEMS_IN);
        IItemHandler out = items(helper, AssemblerLayout.Port.ITEMS_OUT);

        helper.assertTrue(
                ItemHandlerHelper.insertItemStacked(in, new ItemStack(Items.BIRCH_PLANKS, 4), false).isEmpty(),
                "the buffer takes planks the recipe allows");
        helper.onEachTick(() -> energy(helper).receiveEnergy(1000, false));

        helper.succeedWhen(() -> helper.assertTrue(count(out, Items.STICK) == 8,
                "birch makes sticks (" + count(out, Items.STICK) + ")"));
    }

    /** Short of coal, it waits, and says which pattern waits and what it lacks. */
    @GameTest(template = "mega_drill_floor", timeoutTicks = 200)
    public static void waitsForWhatItLacks(GameTestHelper helper) {
        // Pattern 0 wants coal in cell 1 and a stick in cell 4; only sticks are supplied, so it
        // cannot start.
        AssemblerBlockEntity assembler = build(helper);
        assembler.setGhost(0, 1, new ItemStack(Items.COAL));
        assembler.setGhost(0, 4, new ItemStack(Items.STICK));

        IItemHandler in = items(helper, AssemblerLayout.Port.ITEMS_IN);
        ItemHandlerHelper.insertItemStacked(in, new ItemStack(Items.STICK, 4), false);
        helper.onEachTick(() -> energy(helper).receiveEnergy(1000, false));

        // Checked once after 40 ticks, well inside the 200-tick timeout.
        helper.runAfterDelay(40, () -> {
            helper.assertTrue(assembler.status() == AssemblerBlockEntity.Status.STARVED,
                    "it waits (" + assembler.status() + ")");
            // A mask of 1 << 1 = 2 sets only bit 1, which is the coal cell; waiting() being 0
            // names pattern 0.
            helper.assertTrue(assembler.waiting() == 0 && assembler.missingMask() == (1 << 1),
                    "it names the coal it lacks (mask " + assembler.missingMask() + ")");
            // The 4 sticks inserted earlier are all still there, so nothing was taken.
            helper.assertTrue(count(in, Items.STICK) == 4, "and takes nothing while it waits");
            helper.succeed();
        });
    }

    /** Given planks but no power, nothing is made. */
    @GameTest(template = "mega_drill_floor", timeoutTicks = 200)
    public static void doesNothingWithoutPower(GameTestHelper helper) {
        // No energy is ever pushed into this cell.
        AssemblerBlockEntity assembler = build(helper);
        assembler.setGhost(0, 0, new ItemStack(Items.OAK_PLANKS));
        assembler.setGhost(0, 3, new ItemStack(Items.OAK_PLANKS));
        IItemHandler in = items(helper, AssemblerLayout.Port.ITEMS_IN);
        IItemHandler out = items(helper, AssemblerLayout.Port.ITEMS_OUT);
        ItemHandlerHelper.insertItemStacked(in, new ItemStack(Items.OAK_PLANKS, 2), false);

        // After 100 ticks the 2 planks, enough for one stick craft, must still be in the buffer.
        helper.runAfterDelay(100, () -> {
            helper.assertTrue(count(out, Items.STICK) == 0, "no power, no sticks");
            helper.assertTrue(assembler.status() == AssemblerBlockEntity.Status.NO_POWER,
                    "it says so (" + assembler.status() + ")");
            helper.assertTrue(count(in, Items.OAK_PLANKS) == 2, "and the planks stay in the buffer");
            helper.succeed();
        });
    }
}
