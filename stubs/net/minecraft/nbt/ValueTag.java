// Stand-in for Minecraft's primitive NBT tags (byte, int, long, float, string, int array) in one class.
package net.minecraft.nbt;

import java.util.Arrays;

public record ValueTag(byte getId, Object value) implements Tag {
    @Override
    public Tag copy() {
        return value instanceof int[] array ? new ValueTag(getId, array.clone()) : this;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof ValueTag tag && tag.getId == getId && (value instanceof int[] a && tag.value instanceof int[] b
                ? Arrays.equals(a, b) : value.equals(tag.value));
    }

    @Override
    public int hashCode() {
        return value instanceof int[] a ? Arrays.hashCode(a) : value.hashCode();
    }

    @Override
    public String toString() {
        return switch (getId) {
            case TAG_STRING -> "\"" + value + "\"";
            case TAG_BYTE -> value + "b";
            case TAG_LONG -> value + "L";
            case TAG_FLOAT -> value + "f";
            // Prints as "[1, 2]" in this stub, unlike Minecraft's IntArrayTag, which prints
            // "[I;1,2]".
            case TAG_INT_ARRAY -> Arrays.toString((int[]) value);
            default -> String.valueOf(value);
        };
    }
}
