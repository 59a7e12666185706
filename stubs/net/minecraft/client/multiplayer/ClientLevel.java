// Stand-in for Minecraft 1.21.1 net.minecraft.client.multiplayer.ClientLevel (host program, not its code): only the members mo_mana calls, plus what the stand-in host sets.
package net.minecraft.client.multiplayer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

/** The client's copy of a level: the entities and game time the host gives it, ticked here; local sounds go to the sound manager. */
public class ClientLevel extends Level {
    public ClientLevel() {
        super(true);
    }

    /** The server's time, as the time packet sets it. */
    public void setGameTime(long time) {
        gameTime = time;
    }

    public void addEntity(Entity entity) {
        addFreshEntity(entity);
    }

    /** One client tick of the entities: each not riding another ticks, its riders after it. */
    public void tickEntities() {
        for (Entity entity : getAllEntities()) {
            if (!entity.isRemoved() && !entity.isPassenger()) {
                tickNonPassenger(entity);
            }
        }
    }

    public void playLocalSound(double x, double y, double z, SoundEvent sound, SoundSource source, float volume,
            float pitch, boolean distanceDelay) {
        Minecraft.getInstance().getSoundManager()
                .play(new SimpleSoundInstance(sound, source, volume, pitch, random, x, y, z));
    }
}
