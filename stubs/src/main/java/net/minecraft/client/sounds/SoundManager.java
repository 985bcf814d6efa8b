// Stand-in for Minecraft's SoundManager: plays nothing; keeps what it was asked to play; knows the registered sounds.
package net.minecraft.client.sounds;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

public class SoundManager {
    public final List<SimpleSoundInstance> played = new ArrayList<>();

    public void play(SimpleSoundInstance sound) { played.add(sound); }

    /** The ids of every registered sound event. */
    public Collection<ResourceLocation> getAvailableSounds() { return BuiltInRegistries.SOUND_EVENT.keySet(); }
}
