// Stand-in for Minecraft 1.21.1 net.minecraft.client.player.LocalPlayer (host program, not its code): only the members mo_mana calls.
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.network.chat.Component;

/** The client's own player. */
public class LocalPlayer extends AbstractClientPlayer {
    /** Stand-in only: the chat and action-bar messages shown to this player, in order. */
    public final List<Component> shown = new ArrayList<>();
    protected final Minecraft minecraft;

    public LocalPlayer(Minecraft minecraft, ClientLevel level, GameProfile profile) {
        super(level, profile);
        this.minecraft = minecraft;
    }

    @Override
    public void displayClientMessage(Component message, boolean actionBar) {
        shown.add(message);
    }
}
