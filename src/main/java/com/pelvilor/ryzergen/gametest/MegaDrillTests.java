package com.pelvilor.ryzergen.gametest;

import com.pelvilor.ryzergen.machine.drill.MegaDrillBlockEntity;
import com.pelvilor.ryzergen.machine.drill.MegaDrillLayout;
import com.pelvilor.ryzergen.registry.ModBlocks;
import com.pelvilor.ryzergen.registry.ModItems;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.material.Fluids;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.energy.IEnergyStorage;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;
import net.neoforged.neoforge.items.IItemHandler;

/**
 * The mega drill, fed and made to work.
 *
 * <p>The floor is laid in code: 20x20 stone, six blocks deep, with an iron ore, a chest
 * of diamonds and a pocket of water in it. The controller is placed on top and given
 * frame; the drill builds itself from that.
 */
@GameTestHolder("ryzergen")
@PrefixGameTestTemplate(false)
public final class MegaDrillTests {

    /** The floor is six stone blocks thick; the controller sits on top of it. */
    private static final int FLOOR = 6;
    /**
     * The floor fills y 0 to 5, so y = FLOOR is the first layer above the stone. CENTRE lies 4
     * blocks along +z.
     */
    private static final BlockPos CONTROLLER = new BlockPos(9, FLOOR, 6);
    private static final BlockPos CENTRE = CONTROLLER.offset(0, 0, 4);

    private MegaDrillTests() {
    }

    /**
     * Given frame, a head, modules, power, water and tips, the drill builds itself,
     * mines its pit to the bottom, and bores on.
     */
    @GameTest(template = "mega_drill_floor", timeoutTicks = 6000)
    public static void megaDrillMinesItsPit(GameTestHelper helper) {
        // Replace the template floor with solid stone.
        for (int x = 0; x < 20; x++) {
            for (int z = 0; z < 20; z++) {
                for (int y = 0; y < FLOOR; y++) {
                    // 20 x 20 x 6 = 2400 stone blocks, overwriting whatever the template holds.
                    helper.setBlock(x, y, z, Blocks.STONE);
                }
            }
        }
        // Iron ore: it should come up as raw iron.
        BlockPos ore = CENTRE.offset(0, -4, 0);
        // A chest of diamonds: its contents should come up.
        BlockPos chest = CENTRE.offset(2, -5, 2);
        // Water in the pit wall: the drill should seal it.
        BlockPos wall = CENTRE.offset(-4, -3, 0);
        // Where the drill should set a pier.
        BlockPos footing = CENTRE.offset(-3, -2, -3);
        // With FLOOR = 6 the ore is at y 2, the chest at y 1, the water at y 3 and the footing at
        // y 4.
        helper.setBlock(ore, Blocks.IRON_ORE);
        helper.setBlock(chest, Blocks.CHEST);
        // If the chest has no block entity, no diamonds are placed and the check for 3 diamonds
        // later fails.
        if (helper.getBlockEntity(chest) instanceof ChestBlockEntity box) {
            box.setItem(0, new ItemStack(Items.DIAMOND, 3));
        }
        helper.setBlock(wall, Blocks.WATER);
        // port() maps cells with NORTH, so this default state has to face north for the port
        // positions to match.
        helper.setBlock(CONTROLLER, ModBlocks.MEGA_DRILL_CONTROLLER.get().defaultBlockState());

        MegaDrillBlockEntity drill = (MegaDrillBlockEntity) helper.getBlockEntity(CONTROLLER);

        // Feed the parts store frame the way a pipe would.
        IItemHandler parts = helper.getLevel()
                .getCapability(Capabilities.ItemHandler.BLOCK, helper.absolutePos(CONTROLLER), null);
        helper.assertTrue(parts != null, "the unformed controller takes frame by pipe");
        // Four slots of 64 give 256 frame.
        for (int i = 0; i < 4; i++) {
            ItemStack left = parts.insertItem(i, new ItemStack(ModItems.DRILL_FRAME.get(), 64), false);
            helper.assertTrue(left.isEmpty(), "the parts store takes a stack of frame");
        }

        // The player puts the rig in: the head, and speed modules.
        drill.tools().insertItem(MegaDrillBlockEntity.SLOT_HEAD,
                new ItemStack(ModItems.DRILL_HEAD_MK3.get()), false);
        drill.tools().insertItem(MegaDrillBlockEntity.SLOT_MODULES,
                new ItemStack(ModItems.SPEED_MODULE.get(), 4), false);

        BlockPos energyPort = port(MegaDrillLayout.Port.ENERGY);
        BlockPos tipPort = port(MegaDrillLayout.Port.TIPS);
        BlockPos waterPort = port(MegaDrillLayout.Port.WATER);
        BlockPos outputPort = port(MegaDrillLayout.Port.OUTPUT);

        // What the drill has brought to the surface, counted as it is taken out.
        int[] mined = {0, 0, 0, -1}; // iron, diamond, total, total when boring began
        helper.onEachTick(() -> {
            if (!drill.isFormed()) {
                // The ports exist only once the drill has formed, so there is nothing to feed
                // before that.
                return; // not yet built
            }
            IEnergyStorage energy = helper.getLevel()
                    .getCapability(Capabilities.EnergyStorage.BLOCK, helper.absolutePos(energyPort), Direction.EAST);
            IFluidHandler water = helper.getLevel()
                    .getCapability(Capabilities.FluidHandler.BLOCK, helper.absolutePos(waterPort), Direction.EAST);
            IItemHandler tips = helper.getLevel()
                    .getCapability(Capabilities.ItemHandler.BLOCK, helper.absolutePos(tipPort), Direction.EAST);
            IItemHandler output = helper.getLevel()
                    .getCapability(Capabilities.ItemHandler.BLOCK, helper.absolutePos(outputPort), Direction.WEST);
            helper.assertTrue(
                    energy != null && water != null && tips != null && output != null,
                    "every port answers on its face");

            // Offering Integer.MAX_VALUE each tick fills the store to whatever it can hold.
            energy.receiveEnergy(Integer.MAX_VALUE, false);
            water.fill(new FluidStack(Fluids.WATER, 16000), IFluidHandler.FluidAction.EXECUTE);

            // Keep a spare tip in the port.
            if (tips.getStackInSlot(0).isEmpty()) {
                tips.insertItem(0,
                        new ItemStack(ModItems.TUNGSTEN_TIP.get()), false);
            }

            // Note the total when boring starts: from then on the pit is mined out.
            if (mined[3] < 0 && drill.status() == MegaDrillBlockEntity.Status.BORING) {
                mined[3] = mined[2];
            }

            for (int slot = 0; slot < output.getSlots(); slot++) {
                ItemStack taken = output.extractItem(slot, 64, false);
                mined[2] += taken.getCount();
                // Iron and diamonds are counted only before boring, so the checks below show they
                // came out of the pit.
                if (mined[3] < 0) {
                    if (taken.is(Items.RAW_IRON)) {
                        mined[0] += taken.getCount();
                    } else if (taken.is(Items.DIAMOND)) {
                        mined[1] += taken.getCount();
                    }
                }
            }
        });

        helper.succeedWhen(() -> {
            helper.assertTrue(drill.isFormed(), "the drill builds itself and forms");
            helper.assertTrue(
                    mined[3] >= 0,
                    "the drill mines to the bottom and bores on (now " + drill.status() + ")");
            helper.assertTrue(
                    mined[2] - mined[3] >= 6,
                    "the deep bore brings up ore (" + (mined[2] - mined[3]) + " so far)");
            helper.assertTrue(mined[0] > 0, "the iron ore comes up as raw iron");
            // Exactly the 3 diamonds that were put in the chest.
            helper.assertTrue(mined[1] == 3, "the chest's diamonds come up (" + mined[1] + ")");
            // The ore is gone, the footing has its pier, and the water is sealed.
            helper.assertBlockPresent(Blocks.AIR, ore);
            helper.assertBlockPresent(ModBlocks.DRILL_PIER.get(), footing);
            // The water block has been replaced by obsidian.
            helper.assertBlockPresent(Blocks.OBSIDIAN, wall);
            // And the tip in use has worn.
            ItemStack tip = drill.tools().getStackInSlot(MegaDrillBlockEntity.SLOT_TIP);
            helper.assertTrue(
                    !tip.isEmpty() && tip.getDamageValue() > 0, "the tip wears");
        });
    }

    /**
     * Returns a position relative to the test. Callers wrap it in absolutePos.
     */
    private static BlockPos port(MegaDrillLayout.Port port) {
        // The drill faces north in the test.
        return MegaDrillLayout.toWorld(CONTROLLER, Direction.NORTH, port.cell());
    }
}
