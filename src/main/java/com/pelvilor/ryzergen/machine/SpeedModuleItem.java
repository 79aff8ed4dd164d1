/*
 * A marker item with no behaviour; machines recognise speed modules by this type.
 */
package com.pelvilor.ryzergen.machine;

import net.minecraft.world.item.Item;

/**
 * A speed module: machines that take them in their module slot run faster for each one fitted and
 * draw more power for it. The item itself does nothing; the machines test for this class.
 */
public class SpeedModuleItem extends Item {
    public SpeedModuleItem(Properties properties) {
        super(properties);
    }
}
