// Stand-in for DataFixerUpper's Codec: a saved form of a value; only the mapping the mod builds codecs with.
package com.mojang.serialization;

import java.util.function.Function;

public interface Codec<A> {
    /** The value's saved name, as a plain string stands in for the game's data formats. */
    String encode(A value);

    A decode(String saved);

    default <S> Codec<S> xmap(Function<? super A, ? extends S> to, Function<? super S, ? extends A> from) {
        Codec<A> self = this;
        return new Codec<>() {
            @Override
            public String encode(S value) {
                return self.encode(from.apply(value));
            }

            @Override
            public S decode(String saved) {
                return to.apply(self.decode(saved));
            }
        };
    }
}
