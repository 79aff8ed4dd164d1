// Stand-in for DataFixerUpper's Codec: reads a value from its saved JSON; only what the mod builds codecs with.
package com.mojang.serialization;

import java.util.function.Function;

import com.google.gson.JsonElement;

public interface Codec<A> {
    /** The value this JSON holds, as DFU's parse through JsonOps gives it. */
    A decode(JsonElement json);

    default <S> Codec<S> xmap(Function<? super A, ? extends S> to, Function<? super S, ? extends A> from) {
        // The from function is ignored, because nothing encodes here; DFU uses it to encode.
        return json -> to.apply(decode(json));
    }

    default MapCodec<A> fieldOf(String name) {
        return () -> json -> decode(json.getAsJsonObject().get(name));
    }
}
