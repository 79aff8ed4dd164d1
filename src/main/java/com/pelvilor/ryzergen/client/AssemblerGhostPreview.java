package com.pelvilor.ryzergen.client;

import com.pelvilor.ryzergen.machine.assembler.AssemblerBlockEntity;
import com.pelvilor.ryzergen.machine.assembler.AssemblerLayout;
import com.pelvilor.ryzergen.machine.assembler.AssemblerPart;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;

/**
 * The ghost of an unbuilt assembler: for each unformed controller the client sees, the cells still
 * without their part and which part goes there, for the world renderer to draw as outlines. A
 * controller that forms, or stops ticking, drops out.
 */
public final class AssemblerGhostPreview {
    private record Ghost(Map<BlockPos, AssemblerPart> missing, long seenAt) {}

    private static final Map<BlockPos, Ghost> GHOSTS = new HashMap<>();

    private AssemblerGhostPreview() {}

    /** Called each client tick by every controller. */
    public static void track(AssemblerBlockEntity controller) {
        BlockPos pos = controller.getBlockPos();
        if (controller.isFormed() || controller.getLevel() == null) {
            GHOSTS.remove(pos);
            return;
        }
        Map<BlockPos, AssemblerPart> missing = new HashMap<>();
        for (int i = 1; i <= AssemblerLayout.CELLS; i++) {
            BlockPos cell = AssemblerLayout.cell(i);
            AssemblerPart part = AssemblerLayout.partAt(cell);
            BlockPos at = controller.cellPos(cell);
            if (part != AssemblerPart.CONTROLLER && !controller.getLevel().getBlockState(at).is(part.block())) {
                missing.put(at, part);
            }
        }
        GHOSTS.put(pos, new Ghost(missing, controller.getLevel().getGameTime()));
    }

    /** The missing cells to draw at this game time; ghosts of controllers gone quiet are forgotten. */
    public static Map<BlockPos, AssemblerPart> missing(long gameTime) {
        GHOSTS.values().removeIf(ghost -> gameTime - ghost.seenAt() > 2);
        Map<BlockPos, AssemblerPart> all = new HashMap<>();
        GHOSTS.values().forEach(ghost -> all.putAll(ghost.missing()));
        return all;
    }
}
