/*
 * Streams the client's live composition state to the server: a stage ordinal, an optional rune and
 * a tier ordinal. On the wire the order is stage, a presence flag, the rune only when that flag is
 * true, then the tier.
 */
package dev.solbevan.mo_mana.network;

import dev.solbevan.mo_mana.MoMana;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

import org.jetbrains.annotations.Nullable;

/** Live composition state: CastStage and ManipulationTier ordinals, and the chosen rune if any. */
public record CompositionProgressC2SPayload(int stage, @Nullable ResourceLocation rune, int tier)
        implements CustomPacketPayload {
    public static final Type<CompositionProgressC2SPayload> ID = new Type<>(MoMana.id("composition_progress"));

    public static final StreamCodec<RegistryFriendlyByteBuf, CompositionProgressC2SPayload> CODEC = StreamCodec.ofMember(
            (value, buf) -> {
                buf.writeVarInt(value.stage());
                // The flag lets a null rune cross the wire; the reader's ternary reads a location
                // only when the flag is true, so the tier VarInt that follows stays aligned either
                // way.
                buf.writeBoolean(value.rune() != null);
                if (value.rune() != null) {
                    buf.writeResourceLocation(value.rune());
                }
                buf.writeVarInt(value.tier());
            },
            buf -> new CompositionProgressC2SPayload(buf.readVarInt(),
                    buf.readBoolean() ? buf.readResourceLocation() : null, buf.readVarInt()));

    @Override
    public @Nullable ResourceLocation rune() {
        return rune;
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return ID;
    }
}
