/*
 * Sends one rune id from client to server under the bind_rune type; the codec writes it as a
 * resource location and reads back exactly that one value.
 */
package dev.solbevan.mo_mana.network;

import dev.solbevan.mo_mana.MoMana;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** Bind or unbind this rune's family. */
public record BindRuneC2SPayload(ResourceLocation rune) implements CustomPacketPayload {
    public static final Type<BindRuneC2SPayload> ID = new Type<>(MoMana.id("bind_rune"));

    /**
     * Unlike CompositionProgressC2SPayload, no presence flag is written, so the reader always
     * reads a location and a rune must always be supplied.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, BindRuneC2SPayload> CODEC = StreamCodec.ofMember(
            (value, buf) -> buf.writeResourceLocation(value.rune()),
            buf -> new BindRuneC2SPayload(buf.readResourceLocation()));

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return ID;
    }
}
