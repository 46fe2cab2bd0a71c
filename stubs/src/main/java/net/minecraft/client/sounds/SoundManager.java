// Stand-in for Minecraft: the sound engine; with no audio here it records what was played.
package net.minecraft.client.sounds;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.resources.sounds.SoundInstance;

public class SoundManager {
    private final List<SoundInstance> played = new ArrayList<>();

    public void play(SoundInstance sound) {
        played.add(sound);
    }

    /** Host: every sound played so far, in order. */
    public List<SoundInstance> played() {
        return played;
    }
}
