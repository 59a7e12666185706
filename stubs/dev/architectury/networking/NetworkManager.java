// Stand-in for Architectury API 13 dev.architectury.networking.NetworkManager (host library, not its code): only the members mo_mana calls, plus receiveOnServer for the stand-in host.
package dev.architectury.networking;

import io.netty.buffer.Unpooled;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.RegistryAccess;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

/**
 * Payloads go through their registered StreamCodec (encoded into a buffer and decoded again) and are
 * handed to the receiver of the other side in this same process: S2C to the running client's player,
 * C2S to the integrated server's player of the same UUID.
 */
public final class NetworkManager {
    private static final Map<ResourceLocation, StreamCodec<? super RegistryFriendlyByteBuf, ?>> S2C_CODECS = new HashMap<>();
    private static final Map<ResourceLocation, Receiver<?>> RECEIVERS_S2C = new HashMap<>();
    private static final Map<ResourceLocation, Receiver<?>> RECEIVERS_C2S = new HashMap<>();

    private NetworkManager() {
    }

    public enum Side {
        S2C,
        C2S
    }

    public interface PacketContext {
        Player getPlayer();

        /** Runs the task; the stand-in has one thread, so at once. */
        void queue(Runnable runnable);
    }

    @FunctionalInterface
    public interface NetworkReceiver<T> {
        void receive(T value, PacketContext context);
    }

    private record Receiver<T>(StreamCodec<? super RegistryFriendlyByteBuf, T> codec, NetworkReceiver<T> receiver) {
    }

    private record Context(Player getPlayer) implements PacketContext {
        @Override
        public void queue(Runnable runnable) {
            runnable.run();
        }
    }

    public static <T extends CustomPacketPayload> void registerReceiver(Side side, CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, NetworkReceiver<T> receiver) {
        (side == Side.S2C ? RECEIVERS_S2C : RECEIVERS_C2S).put(type.id(), new Receiver<>(codec, receiver));
        if (side == Side.S2C) S2C_CODECS.put(type.id(), codec);
    }

    /** Declares a server-to-client payload on a side that registers no receiver for it. */
    public static <T extends CustomPacketPayload> void registerS2CPayloadType(CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec) {
        S2C_CODECS.put(type.id(), codec);
    }

    /**
     * Round-trips the payload, records it on the player ({@link ServerPlayer#record}) and, when the
     * running client's player is this player, hands it to the client's receiver.
     */
    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload) {
        StreamCodec<? super RegistryFriendlyByteBuf, ?> codec = S2C_CODECS.get(payload.type().id());
        if (codec == null) {
            throw new IllegalArgumentException("Payload type " + payload.type().id() + " is not registered for S2C");
        }
        CustomPacketPayload received = roundTrip(codec, payload, player.getServer().registryAccess());
        player.record(received);
        LocalPlayer client = Minecraft.getInstance().player;
        Receiver<?> receiver = RECEIVERS_S2C.get(payload.type().id());
        if (client != null && receiver != null && client.getUUID().equals(player.getUUID())) {
            deliver(receiver, received, client);
        }
    }

    /** Round-trips the payload and hands it to the server receiver with the integrated server's player. */
    public static void sendToServer(CustomPacketPayload payload) {
        Minecraft minecraft = Minecraft.getInstance();
        MinecraftServer server = minecraft.getSingleplayerServer();
        if (minecraft.player == null || server == null) {
            throw new IllegalStateException("No client player or integrated server to send " + payload.type().id() + " to");
        }
        receiveOnServer(server.getPlayerList().getPlayer(minecraft.player.getUUID()), payload);
    }

    /** Stand-in only: the server receives the payload as if the given player's client had sent it. */
    public static void receiveOnServer(ServerPlayer player, CustomPacketPayload payload) {
        Receiver<?> receiver = RECEIVERS_C2S.get(payload.type().id());
        if (receiver == null) {
            throw new IllegalArgumentException("No C2S receiver for " + payload.type().id());
        }
        deliver(receiver, roundTrip(receiver.codec(), payload, player.getServer().registryAccess()), player);
    }

    @SuppressWarnings("unchecked")
    private static <T> void deliver(Receiver<T> receiver, Object payload, Player player) {
        receiver.receiver().receive((T) payload, new Context(player));
    }

    @SuppressWarnings("unchecked")
    private static <T> CustomPacketPayload roundTrip(StreamCodec<? super RegistryFriendlyByteBuf, T> codec,
            CustomPacketPayload payload, RegistryAccess access) {
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer(), access);
        codec.encode(buf, (T) payload);
        CustomPacketPayload decoded = (CustomPacketPayload) codec.decode(buf);
        if (buf.readableBytes() > 0) {
            throw new IllegalStateException(buf.readableBytes() + " bytes left unread decoding " + payload.type().id());
        }
        return decoded;
    }
}
