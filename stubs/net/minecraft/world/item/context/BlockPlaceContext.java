// Stand-in for Minecraft's host class: a player placing a block.
package net.minecraft.world.item.context;

import org.jetbrains.annotations.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class BlockPlaceContext {
    private final Level level;
    private final @Nullable Player player;
    private final BlockPos pos;
    private final ItemStack stack;

    public BlockPlaceContext(Level level, @Nullable Player player, BlockPos pos, ItemStack stack) {
        this.level = level;
        this.player = player;
        this.pos = pos;
        this.stack = stack;
    }

    public Level getLevel() {
        return level;
    }

    public @Nullable Player getPlayer() {
        return player;
    }

    public BlockPos getClickedPos() {
        return pos;
    }

    public ItemStack getItemInHand() {
        return stack;
    }

    /** The way the player faces; a player-less placement faces north. */
    public Direction getHorizontalDirection() {
        return player == null ? Direction.NORTH : player.getDirection();
    }
}
