// Stand-in for DataFixerUpper's MapCodec: a value kept under one field of an object.
package com.mojang.serialization;

public interface MapCodec<A> {
    /** Reads the whole object. */
    Codec<A> codec();
}
