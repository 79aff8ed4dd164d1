// Stand-in for Minecraft's host class: a player placing a block.
package net.minecraft.world.item.context;

import org.jetbrains.annotations.Nullable;

import net.minecraft.core.Direction;
import net.minecraft.world.entity.player.Player;

public class BlockPlaceContext {
    private final @Nullable Player player;

    public BlockPlaceContext(@Nullable Player player) {
        this.player = player;
    }

    public @Nullable Player getPlayer() {
        return player;
    }

    /** The way the player faces; a player-less placement faces north. */
    public Direction getHorizontalDirection() {
        return player == null ? Direction.NORTH : player.getDirection();
    }
}
