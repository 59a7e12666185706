// Stand-in for Minecraft 1.21.1 net.minecraft.server.level.ServerPlayer (host program, not its code): only the members mo_mana calls.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.PlayerAdvancements;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.player.Player;

/**
 * A player on the server. What the player is sent (payloads, vanilla packets, chat and action-bar
 * text) is recorded in {@link #sent} and handed to {@link #SEND_HOOK}.
 */
public class ServerPlayer extends Player {
    /** Stand-in only: sees everything any player is sent, e.g. to print it. */
    public static BiConsumer<ServerPlayer, Object> SEND_HOOK;

    /** Stand-in only: everything this player was sent, in order. */
    public final List<Object> sent = new ArrayList<>();
    public final MinecraftServer server;
    public ServerGamePacketListenerImpl connection;
    private final PlayerAdvancements advancements;
    private boolean spectator;

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile) {
        super(level, BlockPos.ZERO, 0.0F, profile);
        this.server = server;
        this.advancements = server.getPlayerList().getPlayerAdvancements(this);
        this.connection = new ServerGamePacketListenerImpl(this);
    }

    /** Stand-in only: records what the player is sent and hands it to the hook. */
    public void record(Object message) {
        sent.add(message);
        if (SEND_HOOK != null) {
            SEND_HOOK.accept(this, message);
        }
    }

    @Override
    public MinecraftServer getServer() {
        return server;
    }

    public ServerLevel serverLevel() {
        return (ServerLevel) level();
    }

    public PlayerAdvancements getAdvancements() {
        return advancements;
    }

    @Override
    public boolean isSpectator() {
        return spectator;
    }

    @Override
    public boolean isCreative() {
        return getAbilities().instabuild;
    }

    @Override
    public int getPermissionLevel() {
        return server.getPlayerList().isOp(getGameProfile()) ? 4 : 0;
    }

    @Override
    public void displayClientMessage(Component message, boolean actionBar) {
        record(message);
    }

    @Override
    public void sendSystemMessage(Component message) {
        record(message);
    }

    /** Sounds are not played by the stand-in. */
    public void playNotifySound(SoundEvent sound, SoundSource source, float volume, float pitch) {
    }

    /** Takes over what survives a respawn: abilities and game mode, and everything else when kept. */
    public void restoreFrom(ServerPlayer that, boolean keepEverything) {
        getAbilities().instabuild = that.getAbilities().instabuild;
        getAbilities().invulnerable = that.getAbilities().invulnerable;
        getAbilities().mayfly = that.getAbilities().mayfly;
        spectator = that.spectator;
        if (keepEverything) {
            for (int slot = 0; slot < getInventory().getContainerSize(); slot++) {
                getInventory().setItem(slot, that.getInventory().getItem(slot));
            }
            getInventory().selected = that.getInventory().selected;
            setHealth(that.getHealth());
        }
    }
}
