/*
 * Keeps, for each unformed assembler controller on the client, a map from missing cell positions
 * to the part each one needs. Controllers call track every client tick, which refreshes their own
 * entry and prunes entries for positions that no longer hold a controller.
 */
package com.pelvilor.ryzergen.client;

import com.pelvilor.ryzergen.machine.assembler.AssemblerBlockEntity;
import com.pelvilor.ryzergen.machine.assembler.AssemblerLayout;
import com.pelvilor.ryzergen.machine.assembler.AssemblerPart;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

/**
 * The ghost of an unbuilt assembler: for each unformed controller the client sees, the cells still
 * without their part and which part goes there, for the world renderer to draw as outlines. A
 * controller that forms, or goes, drops out.
 */
public final class AssemblerGhostPreview {
    private static final Map<BlockPos, Map<BlockPos, AssemblerPart>> GHOSTS = new HashMap<>();

    private AssemblerGhostPreview() {}

    /** Called each client tick by every controller. */
    public static void track(AssemblerBlockEntity controller) {
        BlockPos pos = controller.getBlockPos();
        Level level = controller.getLevel();
        // A broken controller no longer calls track, so it drops out here when another controller
        // next ticks.
        GHOSTS.keySet().removeIf(at -> level == null || !(level.getBlockEntity(at) instanceof AssemblerBlockEntity));
        if (controller.isFormed() || level == null) {
            GHOSTS.remove(pos);
            return;
        }
        Map<BlockPos, AssemblerPart> missing = new HashMap<>();
        // The whole map is rebuilt on each call, so a cell placed or broken shows on the next
        // tick.
        for (int i = 1; i <= AssemblerLayout.CELLS; i++) {
            BlockPos cell = AssemblerLayout.cell(i);
            AssemblerPart part = AssemblerLayout.partAt(cell);
            BlockPos at = controller.cellPos(cell);
            // Any block other than the right part counts as missing, wrong solid blocks included.
            if (part != AssemblerPart.CONTROLLER && !level.getBlockState(at).is(part.block())) {
                missing.put(at, part);
            }
        }
        GHOSTS.put(pos, missing);
    }
}
