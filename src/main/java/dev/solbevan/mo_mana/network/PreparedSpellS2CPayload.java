/*
 * Tells the client which spell the player holds and how long the queue is. When a rune is present
 * the codec writes a true flag, then rune, form, committed mana, the locked tier as ordinal plus
 * one, the recast chain and the queue count; when the rune is absent it writes only false, and the
 * reader returns the shared EMPTY instance.
 */
package dev.solbevan.mo_mana.network;

import dev.solbevan.mo_mana.MoMana;
import dev.solbevan.mo_mana.manipulation.ManipulationTier;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

import org.jetbrains.annotations.Nullable;

/**
 * The spell in the player's hand and how many wait in the queue. {@link #EMPTY} (no rune) says
 * nothing is held; only a present flag goes on the wire for it.
 */
public record PreparedSpellS2CPayload(@Nullable ResourceLocation rune, @Nullable ResourceLocation form,
        double committedMana, @Nullable ManipulationTier lockedTier, int recastChain, int queuedCount)
        implements CustomPacketPayload {
    /**
     * Every number in EMPTY is zero, so a decoded empty payload also reports zero queued spells,
     * because the queue count is not sent when nothing is held.
     */
    public static final PreparedSpellS2CPayload EMPTY = new PreparedSpellS2CPayload(null, null, 0.0, null, 0, 0);

    public static final Type<PreparedSpellS2CPayload> ID = new Type<>(MoMana.id("prepared_spell"));

    public static final StreamCodec<RegistryFriendlyByteBuf, PreparedSpellS2CPayload> CODEC = StreamCodec.ofMember(
            (value, buf) -> {
                buf.writeBoolean(value.rune() != null);
                // Returning early skips every other field, so the reader must also stop right
                // after the flag.
                if (value.rune() == null) {
                    return;
                }
                buf.writeResourceLocation(value.rune());
                // The form is written without its own flag, so it must be non-null whenever the
                // rune is.
                buf.writeResourceLocation(value.form());
                buf.writeDouble(value.committedMana());
                // The locked tier goes as ordinal + 1, with 0 for none.
                buf.writeVarInt(value.lockedTier() == null ? 0 : value.lockedTier().ordinal() + 1);
                buf.writeVarInt(value.recastChain());
                buf.writeVarInt(value.queuedCount());
            },
            buf -> {
                if (!buf.readBoolean()) {
                    return EMPTY;
                }
                ResourceLocation rune = buf.readResourceLocation();
                ResourceLocation form = buf.readResourceLocation();
                double committed = buf.readDouble();
                // Example: 0 decodes as no locked tier, 1 as ManipulationTier.I and 3 as
                // ManipulationTier.III.
                int tier = buf.readVarInt();
                return new PreparedSpellS2CPayload(rune, form, committed,
                        tier == 0 ? null : ManipulationTier.values()[tier - 1], buf.readVarInt(), buf.readVarInt());
            });

    @Override
    public @Nullable ResourceLocation rune() {
        return rune;
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return ID;
    }
}
