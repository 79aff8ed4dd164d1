// Stand-in for NeoForge's block events: a break about to happen, which a listener on the game bus may cancel.
package net.neoforged.neoforge.event.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;

public abstract class BlockEvent extends Event {
    private final BlockPos pos;

    protected BlockEvent(BlockPos pos) {
        this.pos = pos;
    }

    public BlockPos getPos() {
        return pos;
    }

    /** Posted before a player (or a machine's fake player) breaks a block; cancelled, the block stays. */
    public static class BreakEvent extends BlockEvent implements ICancellableEvent {
        public BreakEvent(net.minecraft.world.level.Level level, BlockPos pos, BlockState state, Player player) {
            // Only the position is kept; NeoForge's event also keeps the level, state and player
            // for its getters.
            super(pos);
        }
    }
}
