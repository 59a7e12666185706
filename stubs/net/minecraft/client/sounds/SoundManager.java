// Stand-in for Minecraft 1.21.1 net.minecraft.client.sounds.SoundManager (host program, not its code): only the members mo_mana calls. No audio: it keeps the sounds playing and ticks the tickable ones.
package net.minecraft.client.sounds;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.client.resources.sounds.TickableSoundInstance;

public class SoundManager {
    private final List<SoundInstance> playing = new ArrayList<>();

    public void play(SoundInstance sound) {
        playing.add(sound);
    }

    /** Stand-in only: the sounds playing now, in the order they started. */
    public List<SoundInstance> playing() {
        return List.copyOf(playing);
    }

    public boolean isActive(SoundInstance sound) {
        return playing.contains(sound);
    }

    /** Once per client tick: a tickable sound ticks and plays on until stopped; any other is over after one tick. */
    public void tick(boolean paused) {
        if (paused) return;
        for (SoundInstance sound : new ArrayList<>(playing)) {
            if (sound instanceof TickableSoundInstance tickable) {
                tickable.tick();
                if (tickable.isStopped()) playing.remove(sound);
            } else {
                playing.remove(sound);
            }
        }
    }
}
