// Stand-in for Minecraft's host type: a value with a saved name, as block-state enum values are.
package net.minecraft.util;

import java.util.function.Supplier;

import com.mojang.serialization.Codec;

public interface StringRepresentable {
    String getSerializedName();

    static <E extends Enum<E> & StringRepresentable> EnumCodec<E> fromEnum(Supplier<E[]> values) {
        return new EnumCodec<>();
    }

    /** An enum saved by its serialized name. */
    class EnumCodec<E extends Enum<E> & StringRepresentable> implements Codec<E> {
    }
}
