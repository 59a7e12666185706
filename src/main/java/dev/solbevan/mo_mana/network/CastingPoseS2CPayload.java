/*
 * Server-to-client broadcast of one caster's pose: entity id, stage, holding flag, optional rune,
 * tier, seed and charging flag. The codec writes the ids as varints and puts a presence boolean
 * before the rune. The decoder reads the fields back in exactly that order, partly through locals
 * and partly through left-to-right argument evaluation.
 */
package dev.solbevan.mo_mana.network;

import dev.solbevan.mo_mana.MoMana;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

import org.jetbrains.annotations.Nullable;

/** Broadcast of a caster's pose state; the rune is optional and sent behind a presence flag. */
public record CastingPoseS2CPayload(int playerId, int stage, boolean holding, @Nullable ResourceLocation rune,
        int tier, long seed, boolean charging) implements CustomPacketPayload {
    public static final Type<CastingPoseS2CPayload> ID = new Type<>(MoMana.id("casting_pose"));

    public static final StreamCodec<RegistryFriendlyByteBuf, CastingPoseS2CPayload> CODEC = StreamCodec.ofMember(
            (value, buf) -> {
                buf.writeVarInt(value.playerId());
                // The stage travels as a varint, so small values take one byte.
                buf.writeVarInt(value.stage());
                buf.writeBoolean(value.holding());
                // The rune follows only when this flag is true.
                buf.writeBoolean(value.rune() != null);
                if (value.rune() != null) {
                    buf.writeResourceLocation(value.rune());
                }
                buf.writeVarInt(value.tier());
                buf.writeLong(value.seed());
                buf.writeBoolean(value.charging());
            },
            buf -> {
                int playerId = buf.readVarInt();
                int stage = buf.readVarInt();
                boolean holding = buf.readBoolean();
                ResourceLocation rune = buf.readBoolean() ? buf.readResourceLocation() : null;
                // The remaining arguments are evaluated left to right, reading the tier, then the
                // seed, then the charging flag, as they were written.
                return new CastingPoseS2CPayload(playerId, stage, holding, rune, buf.readVarInt(), buf.readLong(),
                        buf.readBoolean());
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
