// Stand-in for Minecraft 1.21.1 net.minecraft.client.resources.sounds.TickableSoundInstance (host program, not its code): only the members mo_mana calls.
package net.minecraft.client.resources.sounds;

public interface TickableSoundInstance extends SoundInstance {
    boolean isStopped();

    void tick();
}
