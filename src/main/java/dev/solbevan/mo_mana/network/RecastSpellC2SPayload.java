/*
 * A client-to-server request to recast, carrying one flag that the codec sends as a single
 * boolean.
 */
package dev.solbevan.mo_mana.network;

import dev.solbevan.mo_mana.MoMana;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** Recast the last composed spell, into the queue when {@code queueing}. */
public record RecastSpellC2SPayload(boolean queueing) implements CustomPacketPayload {
    public static final Type<RecastSpellC2SPayload> ID = new Type<>(MoMana.id("recast_spell"));

    /**
     * The boolean is the payload's only content, so a new field has to be written and read in the
     * same order in both lambdas or the reader will take the wrong bytes.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, RecastSpellC2SPayload> CODEC = StreamCodec.ofMember(
            (value, buf) -> buf.writeBoolean(value.queueing()),
            buf -> new RecastSpellC2SPayload(buf.readBoolean()));

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return ID;
    }
}
