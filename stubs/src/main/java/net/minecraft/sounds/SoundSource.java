// Stand-in for Minecraft's SoundSource: the sound categories the code names.
package net.minecraft.sounds;

public enum SoundSource {
    BLOCKS, NEUTRAL, PLAYERS
}
