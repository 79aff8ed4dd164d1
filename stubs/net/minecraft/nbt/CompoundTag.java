// Stand-in for Minecraft's compound NBT tag: named tags, with getters that answer 0, false, "" or a fresh tag when absent.
package net.minecraft.nbt;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class CompoundTag implements Tag {
    private final Map<String, Tag> tags = new LinkedHashMap<>();

    @Override
    public byte getId() {
        return TAG_COMPOUND;
    }

    public Tag put(String key, Tag tag) {
        return tags.put(key, tag);
    }

    public Tag get(String key) {
        return tags.get(key);
    }

    public boolean contains(String key) {
        return tags.containsKey(key);
    }

    public Set<String> getAllKeys() {
        return tags.keySet();
    }

    public boolean isEmpty() {
        return tags.isEmpty();
    }

    private Object value(String key, byte type) {
        // Only a tag of the exact type is read; the game's number getters read any number tag, so
        // getInt on a byte tag gives its value there but 0 here.
        return tags.get(key) instanceof ValueTag tag && tag.getId() == type ? tag.value() : null;
    }

    public void putInt(String key, int value) {
        tags.put(key, new ValueTag(TAG_INT, value));
    }

    public int getInt(String key) {
        return value(key, TAG_INT) instanceof Integer i ? i : 0;
    }

    public void putBoolean(String key, boolean value) {
        tags.put(key, new ValueTag(TAG_BYTE, (byte) (value ? 1 : 0)));
    }

    public boolean getBoolean(String key) {
        return value(key, TAG_BYTE) instanceof Byte b && b != 0;
    }

    public void putByte(String key, byte value) {
        tags.put(key, new ValueTag(TAG_BYTE, value));
    }

    public byte getByte(String key) {
        return value(key, TAG_BYTE) instanceof Byte b ? b : 0;
    }

    public void putFloat(String key, float value) {
        tags.put(key, new ValueTag(TAG_FLOAT, value));
    }

    public float getFloat(String key) {
        return value(key, TAG_FLOAT) instanceof Float f ? f : 0f;
    }

    public void putLong(String key, long value) {
        tags.put(key, new ValueTag(TAG_LONG, value));
    }

    public long getLong(String key) {
        return value(key, TAG_LONG) instanceof Long l ? l : 0L;
    }

    public void putString(String key, String value) {
        tags.put(key, new ValueTag(TAG_STRING, value));
    }

    public String getString(String key) {
        return value(key, TAG_STRING) instanceof String s ? s : "";
    }

    public void putIntArray(String key, int[] value) {
        // Stores a copy; the game's int array tag keeps the caller's array, so later writes to it
        // show in the tag.
        tags.put(key, new ValueTag(TAG_INT_ARRAY, value.clone()));
    }

    public int[] getIntArray(String key) {
        return value(key, TAG_INT_ARRAY) instanceof int[] a ? a : new int[0];
    }

    /** A UUID is kept as four ints, as the game does. */
    public void putUUID(String key, UUID id) {
        long hi = id.getMostSignificantBits();
        long lo = id.getLeastSignificantBits();
        putIntArray(key, new int[] {(int) (hi >> 32), (int) hi, (int) (lo >> 32), (int) lo});
    }

    public boolean hasUUID(String key) {
        return value(key, TAG_INT_ARRAY) instanceof int[] a && a.length == 4;
    }

    public UUID getUUID(String key) {
        int[] a = getIntArray(key);
        return new UUID((long) a[0] << 32 | a[1] & 0xFFFFFFFFL, (long) a[2] << 32 | a[3] & 0xFFFFFFFFL);
    }

    public CompoundTag getCompound(String key) {
        return tags.get(key) instanceof CompoundTag tag ? tag : new CompoundTag();
    }

    public ListTag getList(String key, int type) {
        return tags.get(key) instanceof ListTag list && (list.isEmpty() || list.getElementType() == type) ? list : new ListTag();
    }

    @Override
    public CompoundTag copy() {
        CompoundTag copy = new CompoundTag();
        tags.forEach((k, v) -> copy.tags.put(k, v.copy()));
        return copy;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof CompoundTag tag && tag.tags.equals(tags);
    }

    @Override
    public int hashCode() {
        return tags.hashCode();
    }

    @Override
    public String toString() {
        StringBuilder out = new StringBuilder("{");
        // Keys are never quoted here, unlike the game's text form, which quotes keys that need it.
        tags.forEach((k, v) -> out.append(out.length() > 1 ? "," : "").append(k).append(':').append(v));
        return out.append('}').toString();
    }
}
