/*
 * Keeps, for each unformed mega drill controller position, the world positions of hull cells that
 * do not yet hold drill frame. Each drill calls track on its client tick. That call first drops
 * every entry whose position no longer holds a mega drill block entity. It then removes its own
 * entry, or rebuilds its own list from the layout. The map is static and shared by all drills on
 * the client, so an entry lasts until its drill forms or goes away, or until a later call finds no
 * level.
 */
package com.pelvilor.ryzergen.client;

import com.pelvilor.ryzergen.machine.drill.MegaDrillBlockEntity;
import com.pelvilor.ryzergen.machine.drill.MegaDrillLayout;
import com.pelvilor.ryzergen.registry.ModBlocks;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

/**
 * The unformed mega drills the client sees, each with the hull cells still missing frame, for the
 * world renderer to draw as ghosts. Controllers call {@link #track} every client tick.
 */
public final class MegaDrillGhostPreview {
    /**
     * Keyed by controller position; each list is rebuilt whole on every track call, so it reflects
     * the blocks as they stood on that drill's last tick.
     */
    private static final Map<BlockPos, List<BlockPos>> MISSING = new HashMap<>();

    private MegaDrillGhostPreview() {}

    public static void track(MegaDrillBlockEntity drill) {
        Level level = drill.getLevel();
        BlockPos at = drill.getBlockPos();
        // Drills that went away since last time leave the list; a formed one takes itself out.
        MISSING.keySet().removeIf(pos -> level == null || !(level.getBlockEntity(pos) instanceof MegaDrillBlockEntity));
        // A drill with no level, or one that is removed or formed, shows no ghosts, so its own
        // entry goes.
        if (level == null || drill.isRemoved() || drill.isFormed()) {
            MISSING.remove(at);
            return;
        }
        List<BlockPos> missing = new ArrayList<>();
        for (MegaDrillLayout.Cell cell : MegaDrillLayout.CELL_LIST) {
            // Each layout cell is turned by the drill's facing, so one layout serves all four
            // directions.
            BlockPos pos = MegaDrillLayout.toWorld(at, drill.facing(), cell.pos());
            // The controller's own cell is skipped, since the controller itself stands there
            // rather than frame.
            if (!cell.pos().equals(MegaDrillLayout.CONTROLLER) && !level.getBlockState(pos).is(ModBlocks.DRILL_FRAME.get())) {
                missing.add(pos);
            }
        }
        MISSING.put(at, missing);
    }
}
