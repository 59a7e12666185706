// Stand-in for the NeoForge game start (host program, not its code): constructs the mod, starts a one-player server and runs lines from standard input.
package standin;

import com.mojang.authlib.GameProfile;

import dev.architectury.event.events.client.ClientLifecycleEvent;
import dev.architectury.event.events.client.ClientPlayerEvent;
import dev.architectury.event.events.common.CommandRegistrationEvent;
import dev.solbevan.mo_mana.neoforge.MoManaNeoForge;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.commands.CommandBuildContext;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.network.protocol.game.ClientboundSetSubtitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.loading.FMLEnvironment;

/**
 * The host's part and no more: the mod is constructed once per process (with {@code --client} on a
 * physical client, which then also gets CLIENT_SETUP), each {@link #start} makes a server with one
 * level and one operator player who joins, and prints what that player is sent.
 * Lines: {@code /command} runs as the player, {@code tick N} runs N ticks, {@code quit} stops.
 */
public final class StandInHost {

    public static final GameProfile PROFILE = new GameProfile(UUID.fromString("00000000-0000-4000-8000-000000000001"), "Player");

    /** The physical side the mod was constructed for; null until the first start. */
    private static Dist constructed;

    public MinecraftServer server;
    public ServerPlayer player;
    public Commands commands;
    private boolean client;

    public static void main(String[] args) throws IOException {
        StandInHost host = new StandInHost();
        host.start(Arrays.asList(args).contains("--client"));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            line = line.strip();
            try {
                if (line.equals("quit")) {
                    break;
                } else if (line.startsWith("/")) {
                    host.command(line);
                } else if (line.matches("tick \\d+")) {
                    host.tick(Integer.parseInt(line.substring(5)));
                } else if (!line.isEmpty()) {
                    System.out.println("? /command, tick N or quit");
                }
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
        host.stop();
    }

    /** Starts the game: the mod (once), then a server whose operator player joins. */
    public void start(boolean client) {
        Dist dist = client ? Dist.CLIENT : Dist.DEDICATED_SERVER;
        if (constructed == null) {
            FMLEnvironment.dist = dist;
            new MoManaNeoForge();
            constructed = dist;
            if (client) {
                ClientLifecycleEvent.CLIENT_SETUP.invoker().stateChanged(Minecraft.getInstance());
            }
        } else if (constructed != dist) {
            throw new IllegalStateException("The mod was already constructed for " + constructed);
        }
        this.client = client;
        ServerPlayer.SEND_HOOK = (to, message) -> print(message);

        server = new MinecraftServer();
        Commands.CommandSelection selection = client ? Commands.CommandSelection.INTEGRATED : Commands.CommandSelection.DEDICATED;
        CommandBuildContext context = new CommandBuildContext() {};
        commands = new Commands(selection, context);
        CommandRegistrationEvent.EVENT.invoker().register(commands.getDispatcher(), context, selection);

        player = new ServerPlayer(server, server.overworld(), PROFILE);
        server.getPlayerList().op(PROFILE);
        if (client) {
            // The client's copy of the player, with the same id, is in place before the server's
            // join sends it anything, as the login packet comes first.
            Minecraft minecraft = Minecraft.getInstance();
            minecraft.setSingleplayerServer(server);
            minecraft.level = new ClientLevel();
            minecraft.player = new LocalPlayer(minecraft, minecraft.level, PROFILE);
            minecraft.player.setId(player.getId());
            minecraft.level.addEntity(minecraft.player);
            ClientPlayerEvent.CLIENT_PLAYER_JOIN.invoker().join(minecraft.player);
        }
        server.getPlayerList().placeNewPlayer(player);
    }

    /** Runs a command line as the player, as typed in chat. */
    public void command(String line) {
        commands.performPrefixedCommand(player.createCommandSourceStack(), line);
    }

    /** Runs n server ticks; on a client the client ticks along. */
    public void tick(int n) {
        for (int i = 0; i < n; i++) {
            server.tickServer();
            if (client) {
                Minecraft minecraft = Minecraft.getInstance();
                minecraft.level.setGameTime(server.overworld().getGameTime());
                minecraft.tick();
            }
        }
    }

    /** Leaves the world: the client logs out, then the server stops. */
    public void stop() {
        if (client) {
            Minecraft minecraft = Minecraft.getInstance();
            ClientPlayerEvent.CLIENT_PLAYER_QUIT.invoker().quit(minecraft.player);
            minecraft.player = null;
            minecraft.level = null;
            minecraft.setSingleplayerServer(null);
        }
        server.stopServer();
        ServerPlayer.SEND_HOOK = null;
    }

    private static void print(Object message) {
        if (message instanceof Component text) {
            System.out.println("[text] " + text.getString());
        } else if (message instanceof ClientboundSetTitleTextPacket title) {
            System.out.println("[title] " + title.text().getString());
        } else if (message instanceof ClientboundSetSubtitleTextPacket subtitle) {
            System.out.println("[subtitle] " + subtitle.text().getString());
        } else if (message instanceof CustomPacketPayload) {
            System.out.println("[payload] " + message.getClass().getSimpleName());
        }
    }
}
