// Stand-in for Minecraft's host enum: sound categories.
package net.minecraft.sounds;

public enum SoundSource {
    MASTER,
    BLOCKS
}
