// Stand-in for Minecraft's loot context parameter sets: the empty one.
package net.minecraft.world.level.storage.loot.parameters;

public final class LootContextParamSets {
    public static final LootContextParamSet EMPTY = new LootContextParamSet();

    private LootContextParamSets() {}
}
