/*
 * Submits a finished composition from client to server: the session id it belongs to, the rune and
 * form ids and the committed mana, encoded in that order under the prepare_spell id.
 */
package dev.solbevan.mo_mana.network;

import dev.solbevan.mo_mana.MoMana;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** The client finished composing: rune, form and the mana it committed. */
public record PrepareSpellC2SPayload(int sessionId, ResourceLocation rune, ResourceLocation form, double committedMana)
        implements CustomPacketPayload {
    public static final Type<PrepareSpellC2SPayload> ID = new Type<>(MoMana.id("prepare_spell"));

    public static final StreamCodec<RegistryFriendlyByteBuf, PrepareSpellC2SPayload> CODEC = StreamCodec.ofMember(
            (value, buf) -> {
                // Neither location has a presence flag, so both rune and form must be set when
                // sending.
                buf.writeVarInt(value.sessionId());
                buf.writeResourceLocation(value.rune());
                buf.writeResourceLocation(value.form());
                // Committed mana travels as a full 64-bit double, so the value arrives exactly as
                // the client computed it.
                buf.writeDouble(value.committedMana());
            },
            buf -> new PrepareSpellC2SPayload(buf.readVarInt(), buf.readResourceLocation(), buf.readResourceLocation(),
                    buf.readDouble()));

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return ID;
    }
}
