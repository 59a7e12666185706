/*
 * Sends the server's config to the client as a single JSON string under the config_sync id.
 */
package dev.solbevan.mo_mana.network;

import dev.solbevan.mo_mana.MoMana;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** The server's config, as MoManaConfig JSON. */
public record ConfigSyncS2CPayload(String json) implements CustomPacketPayload {
    public static final Type<ConfigSyncS2CPayload> ID = new Type<>(MoMana.id("config_sync"));

    /**
     * writeUtf and the no-argument readUtf use the buffer's default maximum string length, so a
     * config JSON longer than that cannot be sent this way.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, ConfigSyncS2CPayload> CODEC = StreamCodec.ofMember(
            (value, buf) -> buf.writeUtf(value.json()),
            buf -> new ConfigSyncS2CPayload(buf.readUtf()));

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return ID;
    }
}
