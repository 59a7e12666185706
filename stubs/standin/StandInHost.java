// Stand-in for the NeoForge game start (host program, not its code): constructs the mod, starts a one-player server and runs lines from standard input.
package standin;

import com.mojang.authlib.GameProfile;
import com.mojang.blaze3d.vertex.PoseStack;

import dev.architectury.event.events.client.ClientGuiEvent;
import dev.architectury.event.events.client.ClientLifecycleEvent;
import dev.architectury.event.events.client.ClientPlayerEvent;
import dev.architectury.event.events.common.CommandRegistrationEvent;
import dev.solbevan.mo_mana.neoforge.MoManaNeoForge;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.Camera;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.OutlineBufferSource;
import net.minecraft.commands.CommandBuildContext;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.network.protocol.game.ClientboundSetSubtitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.common.NeoForge;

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
    /** The client's copies of the server's entities, by id, as the game's entity tracking keeps them. */
    private final Map<Integer, Entity> tracked = new HashMap<>();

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

    /** Runs n server ticks; on a client the client ticks along and draws a frame after each. */
    public void tick(int n) {
        for (int i = 0; i < n; i++) {
            server.tickServer();
            if (client) {
                Minecraft minecraft = Minecraft.getInstance();
                minecraft.level.setGameTime(server.overworld().getGameTime());
                sendChanges(minecraft.level, minecraft.player);
                minecraft.tick();
                renderFrame(minecraft);
            }
        }
    }

    /**
     * What the game sends the client after a server tick: each changed block, the player's changed
     * equipment slots, and what its entity tracking sends: an entity new in the server level joins
     * the client level as one of its type with its id, place, rotation, motion and synched data; one
     * already there follows its place, rotation, motion and changed synched data; one removed on the
     * server leaves. The player's own copy is the client's player.
     */
    private void sendChanges(ClientLevel level, LocalPlayer me) {
        for (BlockPos pos : server.overworld().takeChangedBlocks()) {
            level.setBlock(pos, server.overworld().getBlockState(pos), 3);
        }
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            if (!ItemStack.matches(player.getItemBySlot(slot), me.getItemBySlot(slot))) {
                me.setItemSlot(slot, player.getItemBySlot(slot).copy());
            }
        }
        Map<Integer, Entity> left = new HashMap<>(tracked);
        for (Entity onServer : server.overworld().getAllEntities()) {
            if (onServer instanceof ServerPlayer) {
                continue;
            }
            Entity copy = left.remove(onServer.getId());
            List<SynchedEntityData.DataValue<?>> changed = onServer.getEntityData().packDirty();
            if (copy == null) {
                copy = onServer.getType().create(level);
                copy.setId(onServer.getId());
                copy.setUUID(onServer.getUUID());
                copy.moveTo(onServer.getX(), onServer.getY(), onServer.getZ(), onServer.getYRot(), onServer.getXRot());
                level.addEntity(copy);
                tracked.put(copy.getId(), copy);
                changed = onServer.getEntityData().getNonDefaultValues();
            } else {
                copy.setPos(onServer.getX(), onServer.getY(), onServer.getZ());
                copy.setYRot(onServer.getYRot());
                copy.setXRot(onServer.getXRot());
            }
            copy.setDeltaMovement(onServer.getDeltaMovement());
            if (changed != null) {
                copy.getEntityData().assignValues(changed);
            }
        }
        for (Entity gone : left.values()) {
            gone.setRemoved(Entity.RemovalReason.DISCARDED);
            tracked.remove(gone.getId());
        }
    }

    /**
     * One frame, as the game draws it (nothing is drawn here): the client level's entities (the
     * camera's own only when seen from outside; a glowing one into the outline buffers in its team
     * colour), the level render stages that NeoForge posts, the first-person hands, then the HUD
     * unless it is hidden.
     */
    private static void renderFrame(Minecraft minecraft) {
        Entity viewer = minecraft.getCameraEntity();
        boolean firstPerson = minecraft.options.getCameraType().isFirstPerson();
        Camera camera = minecraft.gameRenderer.getMainCamera();
        camera.setup(minecraft.level, viewer, !firstPerson, minecraft.options.getCameraType().isMirrored(), 1.0F);
        Vec3 eye = camera.getPosition();
        DeltaTracker partialTick = new DeltaTracker.DefaultValue(1.0F);
        MultiBufferSource.BufferSource buffers = minecraft.renderBuffers().bufferSource();
        for (Entity entity : minecraft.level.getAllEntities()) {
            if (entity != viewer || !firstPerson) {
                MultiBufferSource target = buffers;
                if (minecraft.shouldEntityAppearGlowing(entity)) {
                    OutlineBufferSource outline = minecraft.renderBuffers().outlineBufferSource();
                    int colour = entity.getTeamColor();
                    outline.setColor(colour >> 16 & 255, colour >> 8 & 255, colour & 255, 255);
                    target = outline;
                }
                Vec3 at = entity.getPosition(1.0F);
                minecraft.getEntityRenderDispatcher().render(entity, at.x - eye.x, at.y - eye.y, at.z - eye.z,
                        entity.getYRot(), 1.0F, new PoseStack(), target, LightTexture.FULL_BRIGHT);
            }
        }
        buffers.endBatch();
        for (RenderLevelStageEvent.Stage stage : List.of(RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS,
                RenderLevelStageEvent.Stage.AFTER_WEATHER)) {
            NeoForge.EVENT_BUS.post(new RenderLevelStageEvent(stage, new PoseStack(), partialTick, camera));
        }
        if (firstPerson) {
            // The game's hand pose stack starts turned by the camera, so the hands come out world-aligned.
            PoseStack hands = new PoseStack();
            hands.mulPose(camera.rotation());
            minecraft.gameRenderer.itemInHandRenderer.renderHandsWithItems(1.0F, hands, buffers, minecraft.player, LightTexture.FULL_BRIGHT);
        }
        if (!minecraft.options.hideGui) {
            ClientGuiEvent.RENDER_HUD.invoker().renderHud(new GuiGraphics(minecraft, buffers), partialTick);
            buffers.endBatch();
        }
    }

    /** Leaves the world: the client logs out, then the server stops. */
    public void stop() {
        if (client) {
            Minecraft minecraft = Minecraft.getInstance();
            ClientPlayerEvent.CLIENT_PLAYER_QUIT.invoker().quit(minecraft.player);
            minecraft.player = null;
            minecraft.level = null;
            tracked.clear();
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
