// Stand-in for Minecraft's host type: a value with a saved name, as block-state enum values are.
package net.minecraft.util;

import java.util.function.Supplier;

import com.google.gson.JsonElement;
import com.mojang.serialization.Codec;

public interface StringRepresentable {
    String getSerializedName();

    static <E extends Enum<E> & StringRepresentable> EnumCodec<E> fromEnum(Supplier<E[]> values) {
        return new EnumCodec<>(values.get());
    }

    /** An enum saved by its serialized name. */
    class EnumCodec<E extends Enum<E> & StringRepresentable> implements Codec<E> {
        private final E[] values;

        EnumCodec(E[] values) {
            this.values = values;
        }

        @Override
        public E decode(JsonElement json) {
            for (E value : values) if (value.getSerializedName().equals(json.getAsString())) return value;
            // Throws in this stub, whereas Minecraft's codec returns an error result with this
            // message.
            throw new IllegalArgumentException("Unknown element name: " + json);
        }
    }
}
