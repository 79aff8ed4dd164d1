/*
 * Tests the station planner on layout strings alone. Each string is 25 cells read row by row in a
 * 5-wide grid, then parsed into channels and scored for a chosen core. The scores below trace
 * simply: a cooled rod scores 2, a rod missing water on any side it has scores nothing, and
 * graphite adds 1 for each rod on its corners.
 */
package com.pelvilor.ryzergen.machine.fission;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pelvilor.ryzergen.machine.fission.StationReactor.Analysis;
import com.pelvilor.ryzergen.machine.fission.StationReactor.Core;

import org.junit.jupiter.api.Test;

/** The planner's rules, one test each, with the numbers the station game tests hold it to. */
class StationReactorTest {

    private static Analysis plan(String layout, Core core) {
        return StationReactor.plan(StationReactor.parse(layout), core);
    }

    @Test
    void theUraniumLatticeIsTheBestPlan() {
        Analysis lattice = plan(Core.URANIUM.layout, Core.URANIUM);
        assertEquals(34, lattice.score());
        assertEquals(3, lattice.stars());
        assertEquals(9, lattice.rods());
        assertEquals(4, lattice.graphite());
        assertEquals(12, lattice.coolants());
        assertTrue(lattice.holdsSteady());
        assertEquals(600f, lattice.settledTemperature(), 0.5f);
        assertEquals(8024f, lattice.plannedOutput(), 2f);
    }

    @Test
    void graphiteOnARodsCornersAddsToTheScoreAndStars() {
        // Every rod sits on an even index, so each of its neighbours is odd and holds water: 13
        // rods, all cooled, score 26.
        Analysis chess = plan("FWFWFWFWFWFWFWFWFWFWFWFWF", Core.URANIUM);
        assertEquals(26, chess.score());
        assertEquals(1, chess.stars());
        // Nine cooled rods give 18. The graphite at cells 6, 8 and 16 each has rods on all four
        // corners, which adds 12 for a total of 30.
        Analysis moderated = plan("FWFWFWMWMWFWFWFWMW.WFWFWF", Core.URANIUM);
        assertEquals(30, moderated.score());
        assertEquals(2, moderated.stars());
    }

    @Test
    void aRodNeedsWaterOnEverySideItHas() {
        // The rod at cell 0 has only two sides, cells 1 and 5, and both hold water, so it counts
        // as cooled.
        Analysis corner = plan("FW...W...................", Core.URANIUM);
        assertEquals(0, corner.uncooled());
        assertEquals(2, corner.score());
        // The rod at cell 12 has water at 7, 11 and 13 but not at 17, so it is uncooled. The next
        // line adds water at 17 and the rod then scores 2.
        Analysis middle = plan(".......W...WFW...........", Core.URANIUM);
        assertEquals(1, middle.uncooled());
        assertEquals(0, middle.score());
        assertEquals(0, middle.stars());
        assertEquals(2, plan(".......W...WFW...W.......", Core.URANIUM).score());
    }

    @Test
    void anUncooledRodStrandsAllItsHeat() {
        // Two touching rods with no water are both uncooled, so all the heat they generate is
        // stranded and nothing is output.
        Analysis dry = plan("FF.......................", Core.URANIUM);
        assertEquals(0, dry.score());
        assertEquals(2, dry.uncooled());
        assertTrue(dry.stranded() > 0);
        assertEquals(dry.generation(), dry.stranded(), 0.5f);
        assertFalse(dry.holdsSteady());
        assertEquals(0f, dry.plannedOutput());
    }

    @Test
    void theMoxCrossTamesItsHotRodsWithAControlRod() {
        Analysis cross = plan(Core.MOX.layout, Core.MOX);
        assertEquals(47, cross.score());
        assertEquals(3, cross.stars());
        assertEquals(8, cross.rods());
        assertEquals(4, cross.graphite());
        assertEquals(1, cross.controls());
        assertEquals(4, cross.hot());
        assertEquals(0, cross.runaway());
        assertEquals(600f, cross.settledTemperature(), 0.5f);
        assertEquals(15980f, cross.plannedOutput(), 5f);
    }

    @Test
    void theUraniumCoreIgnoresControlRods() {
        assertEquals(0, plan(Core.MOX.layout, Core.URANIUM).controls());
    }

    @Test
    void hotMoxRodsRunAwayWithoutAControlRod() {
        // Swapping the control rod for water leaves the 4 hot rods untamed, and they all run away.
        Analysis wild = plan(Core.MOX.layout.replace('C', 'W'), Core.MOX);
        assertEquals(4, wild.runaway());
        assertEquals(0, wild.stars());
        assertEquals(16, wild.score());
        assertFalse(wild.holdsSteady());
    }
}
