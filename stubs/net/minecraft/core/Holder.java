// Stand-in for Minecraft's host type: a registered value.
package net.minecraft.core;

public interface Holder<T> {
    T value();

    /** A holder with a fixed value, as vanilla's registered entries are. */
    record Reference<T>(T value) implements Holder<T> {
    }
}
