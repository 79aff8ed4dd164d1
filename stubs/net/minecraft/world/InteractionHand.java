// Stand-in for Minecraft's host enum: which hand.
package net.minecraft.world;

public enum InteractionHand {
    /**
     * Has no OFF_HAND in this stub, unlike Minecraft.
     */
    MAIN_HAND
}
