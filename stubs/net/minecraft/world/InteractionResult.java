// Stand-in for Minecraft's host enum: what a use did.
package net.minecraft.world;

/**
 * Lacks FAIL and other results that Minecraft's enum has.
 */
public enum InteractionResult {
    SUCCESS,
    CONSUME,
    PASS;

    public static InteractionResult sidedSuccess(boolean clientSide) {
        return clientSide ? SUCCESS : CONSUME;
    }
}
