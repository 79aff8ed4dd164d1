package com.pelvilor.ryzergen.machine.drill;

import net.minecraft.world.item.Item;

public class TungstenTipItem extends Item {
    /** Layers per tip before it wears out. */
    public static final int LAYERS = 160;

    public TungstenTipItem(Properties properties) {
        // One durability point per layer, and the tip can't be repaired.
        super(properties.durability(LAYERS).setNoRepair());
    }
}
