// Stand-in for Minecraft's loot context parameter set; the stand-in's tables need no parameters.
package net.minecraft.world.level.storage.loot.parameters;

public class LootContextParamSet {
}
