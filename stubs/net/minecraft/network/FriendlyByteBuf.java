// Stand-in for Minecraft's host class: the bytes sent with a packet, here a queue of written values read back in order.
package net.minecraft.network;

import java.util.ArrayDeque;
import java.util.Deque;

import net.minecraft.core.BlockPos;

public class FriendlyByteBuf {
    /**
     * Holds objects in this stub, not the bytes that Minecraft's Netty-backed buffer writes.
     */
    private final Deque<Object> values = new ArrayDeque<>();

    public FriendlyByteBuf writeBlockPos(BlockPos pos) {
        values.add(pos.asLong());
        return this;
    }

    public BlockPos readBlockPos() {
        return BlockPos.of((Long) values.remove());
    }
}
