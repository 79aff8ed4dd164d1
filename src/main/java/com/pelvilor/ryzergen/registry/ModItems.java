package com.pelvilor.ryzergen.registry;

import com.pelvilor.ryzergen.item.HandbookItem;

import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

/** The mod's items. */
public final class ModItems {
    public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems("ryzergen");

    public static final DeferredItem<HandbookItem> OPERATORS_HANDBOOK = ITEMS.registerItem("operators_handbook", HandbookItem::new);

    private ModItems() {}
}
