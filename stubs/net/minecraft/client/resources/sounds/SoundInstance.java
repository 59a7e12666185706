// Stand-in for Minecraft 1.21.1 net.minecraft.client.resources.sounds.SoundInstance (host program, not its code): only the members mo_mana calls.
package net.minecraft.client.resources.sounds;

import net.minecraft.resources.ResourceLocation;

/** A sound as the sound manager plays it: which, where, how loud. */
public interface SoundInstance {
    ResourceLocation getLocation();

    double getX();

    double getZ();
}
