// Stand-in for Minecraft 1.21.1 net.minecraft.client.player.AbstractClientPlayer (host program, not its code): only the members mo_mana calls, plus the game mode the stand-in host sets.
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;

public abstract class AbstractClientPlayer extends Player {
    private boolean spectator;

    public AbstractClientPlayer(ClientLevel level, GameProfile profile) {
        super(level, BlockPos.ZERO, 0.0F, profile);
    }

    @Override
    public boolean isSpectator() {
        return spectator;
    }

    @Override
    public boolean isCreative() {
        return getAbilities().instabuild;
    }
}
