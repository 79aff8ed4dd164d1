// Stand-in for DataFixerUpper's Codec: a saved form of a value; only the mapping the mod builds codecs with.
package com.mojang.serialization;

import java.util.function.Function;

public interface Codec<A> {
    default <S> Codec<S> xmap(Function<? super A, ? extends S> to, Function<? super S, ? extends A> from) {
        return new Codec<>() {
        };
    }
}
