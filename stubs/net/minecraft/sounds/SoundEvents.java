// Stand-in for Minecraft's vanilla sounds, those the mod names.
package net.minecraft.sounds;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;

public final class SoundEvents {
    public static final Holder.Reference<SoundEvent> UI_BUTTON_CLICK = new Holder.Reference<>(of("ui.button.click"));
    public static final SoundEvent BOOK_PAGE_TURN = of("item.book.page_turn");
    public static final SoundEvent PISTON_CONTRACT = of("block.piston.contract");
    public static final SoundEvent SMITHING_TABLE_USE = of("block.smithing_table.use");
    public static final SoundEvent METAL_PLACE = of("block.metal.place");
    public static final SoundEvent FIRE_EXTINGUISH = of("block.fire.extinguish");
    public static final SoundEvent ITEM_BREAK = of("entity.item.break");
    public static final SoundEvent ANVIL_PLACE = of("block.anvil.place");
    public static final SoundEvent BEACON_ACTIVATE = of("block.beacon.activate");
    public static final SoundEvent IRON_DOOR_OPEN = of("block.iron_door.open");

    private SoundEvents() {}

    /**
     * Builds the event without registering it, unlike Minecraft, whose SoundEvents registers each
     * sound in the sound event registry.
     */
    private static SoundEvent of(String name) {
        return SoundEvent.createVariableRangeEvent(ResourceLocation.withDefaultNamespace(name));
    }
}
