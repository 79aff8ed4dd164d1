// Stand-in for Minecraft's list NBT tag; out-of-range reads answer empty values.
package net.minecraft.nbt;

import java.util.ArrayList;

/**
 * Accepts mixed types; the game's list rejects an element of a different type.
 */
public class ListTag extends ArrayList<Tag> implements Tag {
    @Override
    public byte getId() {
        return TAG_LIST;
    }

    public byte getElementType() {
        return isEmpty() ? 0 : get(0).getId();
    }

    public CompoundTag getCompound(int index) {
        return index >= 0 && index < size() && get(index) instanceof CompoundTag tag ? tag : new CompoundTag();
    }

    public ListTag getList(int index) {
        return index >= 0 && index < size() && get(index) instanceof ListTag tag ? tag : new ListTag();
    }

    @Override
    public ListTag copy() {
        ListTag copy = new ListTag();
        for (Tag tag : this) copy.add(tag.copy());
        return copy;
    }
}
