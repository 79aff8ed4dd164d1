// Stand-in for Minecraft's host class: the enabled feature flags.
package net.minecraft.world.flag;

/**
 * Holds no flags, unlike the game's bit set.
 */
public final class FeatureFlagSet {
}
