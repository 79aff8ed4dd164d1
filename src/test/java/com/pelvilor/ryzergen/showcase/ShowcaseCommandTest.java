/*
 * Runs the showcase command through the Runner host, which stands in for a game with one player,
 * and checks what the command builds. The first test reads the chat report the command returns,
 * then checks a sign, a stocked chest and, after one tick, the drill's energy port. The second
 * test takes the station's core position from that same report, breaks it, and sees the water port
 * drop its formed state. Both tests take positions from the report through at(), so the report's
 * "Name at x, y, z" form is what ties them to the world.
 */
package com.pelvilor.ryzergen.showcase;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.pelvilor.ryzergen.machine.StructureBlock;
import com.pelvilor.ryzergen.machine.drill.MegaDrillLayout;
import com.pelvilor.ryzergen.machine.fission.StationLayout;
import com.pelvilor.ryzergen.registry.ModItems;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.Container;
import net.minecraft.world.level.block.entity.SignBlockEntity;
import net.neoforged.fml.Runner;
import net.neoforged.neoforge.capabilities.Capabilities;

/** {@code /ryzergen showcase} as an operator types it, with what it raises. */
class ShowcaseCommandTest {
    /** Where the report puts a machine: the middle of its front edge, where the station's and drill's cores stand. */
    private static BlockPos at(List<String> report, String name) {
        // The first line naming the machine wins; orElseThrow fails the test when the report never
        // names it.
        String line = report.stream().filter(l -> l.startsWith(name + " at ")).findFirst().orElseThrow();
        // Adding 4 skips " at ", so "Alloy Smelter at 0, 1, 8" leaves "0, 1, 8", which splits on
        // ", " into 0, 1 and 8 for the BlockPos below.
        String[] xyz = line.substring(name.length() + 4).split(", ");
        return new BlockPos(Integer.parseInt(xyz[0]), Integer.parseInt(xyz[1]), Integer.parseInt(xyz[2]));
    }

    @Test
    void theCommandReportsEachMachineSignsItStocksTheChestAndFeedsTheDrill(@TempDir Path game) {
        Runner runner = new Runner(game.toFile());
        runner.run("join Steve");
        List<String> report = runner.run("command /ryzergen showcase");
        // The report holds one line per machine in Showcase.ROW plus two more; the whole report is
        // the failure message, so a count mismatch prints every line.
        assertEquals(Showcase.ROW.size() + 2, report.size(), String.join("\n", report));
        assertEquals("Alloy Smelter at 0, 1, 8", report.get(1));
        assertTrue(report.get(report.size() - 1).startsWith("Meltdown Range at "));

        // The sign stands at z 6, two blocks short of the smelter's reported z of 8.
        SignBlockEntity sign = (SignBlockEntity) runner.level().getBlockEntity(new BlockPos(0, 1, 6));
        // getText(true) is the sign's front; message index 1 is its second line, where the
        // machine's name is expected.
        assertEquals("Alloy Smelter", sign.getText(true).getMessage(1, false).getString());
        Container chest = (Container) runner.level().getBlockEntity(new BlockPos(0, 1, 2));
        // Slot 1 of the chest at z 2 must hold a full stack of 64, and the next line checks that
        // it is fuel rods.
        assertEquals(64, chest.getItem(1).getCount());
        assertTrue(chest.getItem(1).is(ModItems.URANIUM_FUEL_ROD.get()));

        // One tick runs first, since the energy is only expected after the battery has had a tick
        // to feed the drill.
        runner.run("tick");
        MegaDrillLayout.Port energy = MegaDrillLayout.Port.ENERGY;
        // The drill's reported position is its core, and toWorld turns the energy port's layout
        // cell into a world position for a north-facing drill.
        BlockPos port = MegaDrillLayout.toWorld(at(report, "Mega Drill"), Direction.NORTH, energy.cell());
        // The capability is asked for on the port's own face, turned for north like the cell.
        assertTrue(runner.level().getCapability(Capabilities.EnergyStorage.BLOCK, port, energy.face(Direction.NORTH))
                .getEnergyStored() > 0, "the creative battery feeds the drill's energy port");
    }

    @Test
    void theStationUnformsWithoutItsCore(@TempDir Path game) {
        Runner runner = new Runner(game.toFile());
        runner.run("join Steve");
        // This run types the command without the leading slash that the first test uses.
        BlockPos core = at(runner.run("command ryzergen showcase"), "Fission Station");
        BlockPos water = StationLayout.portPos(core, Direction.NORTH, StationLayout.Port.WATER);
        // The water port must be formed before the break, or the check after it would prove
        // nothing.
        assertTrue(runner.level().getBlockState(water).getValue(StructureBlock.FORMED));

        // The break command takes the core's x, y and z as separate words.
        runner.run("break " + core.getX() + " " + core.getY() + " " + core.getZ());
        assertFalse(runner.level().getBlockState(water).getValue(StructureBlock.FORMED), "without its core the station unforms");
    }
}
