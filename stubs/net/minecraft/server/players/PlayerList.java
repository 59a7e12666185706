// Stand-in for Minecraft 1.21.1 net.minecraft.server.players.PlayerList (host program, not its code): only the members mo_mana calls.
package net.minecraft.server.players;

import com.mojang.authlib.GameProfile;

import dev.architectury.event.events.common.PlayerEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.PlayerAdvancements;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

import org.jetbrains.annotations.Nullable;

/** The players on the server: joining, leaving, respawning, operators and broadcasts. */
public class PlayerList {
    private final MinecraftServer server;
    private final List<ServerPlayer> players = new ArrayList<>();
    private final Map<UUID, PlayerAdvancements> advancements = new HashMap<>();
    private final Set<UUID> ops = new HashSet<>();

    public PlayerList(MinecraftServer server) {
        this.server = server;
    }

    /** Stand-in for the login: the player enters its level and PLAYER_JOIN fires. */
    public void placeNewPlayer(ServerPlayer player) {
        players.add(player);
        player.serverLevel().addNewPlayer(player);
        PlayerEvent.PLAYER_JOIN.invoker().join(player);
    }

    /** The player leaves: PLAYER_QUIT fires, then it is taken out of its level. */
    public void remove(ServerPlayer player) {
        PlayerEvent.PLAYER_QUIT.invoker().quit(player);
        player.serverLevel().removePlayerImmediately(player, Entity.RemovalReason.UNLOADED_WITH_PLAYER);
        players.remove(player);
    }

    public void removeAll() {
        for (ServerPlayer player : List.copyOf(players)) {
            remove(player);
        }
    }

    /** Replaces a player by a new one of the same profile (PLAYER_CLONE, then PLAYER_RESPAWN). */
    public ServerPlayer respawn(ServerPlayer player, boolean keepAllPlayerData, Entity.RemovalReason reason) {
        players.remove(player);
        player.serverLevel().removePlayerImmediately(player, reason);
        // The fresh player is placed in the old player's level at the origin; the game instead
        // looks up the respawn point and dimension.
        ServerPlayer fresh = new ServerPlayer(server, player.serverLevel(), player.getGameProfile());
        fresh.restoreFrom(player, keepAllPlayerData);
        fresh.setId(player.getId());
        fresh.setMainArm(player.getMainArm());
        PlayerEvent.PLAYER_CLONE.invoker().clone(player, fresh, keepAllPlayerData);
        fresh.serverLevel().addNewPlayer(fresh);
        players.add(fresh);
        PlayerEvent.PLAYER_RESPAWN.invoker().respawn(fresh, keepAllPlayerData, reason);
        return fresh;
    }

    public List<ServerPlayer> getPlayers() {
        return players;
    }

    @Nullable
    public ServerPlayer getPlayer(UUID uuid) {
        for (ServerPlayer player : players) {
            if (player.getUUID().equals(uuid)) {
                return player;
            }
        }
        return null;
    }

    @Nullable
    public ServerPlayer getPlayerByName(String name) {
        for (ServerPlayer player : players) {
            if (player.getGameProfile().getName().equalsIgnoreCase(name)) {
                return player;
            }
        }
        return null;
    }

    /**
     * Kept in memory per UUID; the game loads each player's progress from a file in the world's
     * advancements folder.
     */
    public PlayerAdvancements getPlayerAdvancements(ServerPlayer player) {
        PlayerAdvancements playerAdvancements = advancements.computeIfAbsent(player.getUUID(), id -> new PlayerAdvancements());
        playerAdvancements.setPlayer(player);
        return playerAdvancements;
    }

    /** Makes the player an operator (permission level 4). */
    public void op(GameProfile profile) {
        // This stub only records the id; the game also sends the player its new permission level.
        ops.add(profile.getId());
    }

    public void deop(GameProfile profile) {
        ops.remove(profile.getId());
    }

    public boolean isOp(GameProfile profile) {
        return ops.contains(profile.getId());
    }
}
