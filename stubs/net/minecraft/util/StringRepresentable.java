// Stand-in for Minecraft's host type: a value with a saved name, as block-state enum values are.
package net.minecraft.util;

public interface StringRepresentable {
    String getSerializedName();
}
