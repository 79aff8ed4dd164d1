// Stand-in for Minecraft's host enum: what using an item on a block did.
package net.minecraft.world;

/**
 * Has only one of Minecraft's values in this stub.
 */
public enum ItemInteractionResult {
    PASS_TO_DEFAULT_BLOCK_INTERACTION
}
