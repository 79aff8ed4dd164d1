// Stand-in for Minecraft's host enum: what using an item on a block did.
package net.minecraft.world;

public enum ItemInteractionResult {
    SUCCESS,
    CONSUME,
    SKIP_DEFAULT_BLOCK_INTERACTION,
    PASS_TO_DEFAULT_BLOCK_INTERACTION,
    FAIL;

    public static ItemInteractionResult sidedSuccess(boolean clientSide) {
        return clientSide ? SUCCESS : CONSUME;
    }
}
