/*
 * A server-to-client message carrying a list of integer counts and a capacity, framed as a
 * length-prefixed run of VarInts followed by one more VarInt.
 */
package dev.solbevan.mo_mana.network;

import dev.solbevan.mo_mana.MoMana;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** The player's own tattoo counts, one per TattooType in ordinal order, and its capacity. */
public record TattooSyncS2CPayload(List<Integer> counts, int capacity) implements CustomPacketPayload {
    public static final Type<TattooSyncS2CPayload> ID = new Type<>(MoMana.id("tattoo_sync"));

    public static final StreamCodec<RegistryFriendlyByteBuf, TattooSyncS2CPayload> CODEC = StreamCodec.ofMember(
            (value, buf) -> {
                // The size goes first so the reader knows how many counts to read before the
                // capacity; for example counts [2, 0, 5] with capacity 8 go out as 3, 2, 0, 5, 8,
                // and an empty list is a lone 0 before the capacity.
                buf.writeVarInt(value.counts().size());
                for (int count : value.counts()) {
                    buf.writeVarInt(count);
                }
                buf.writeVarInt(value.capacity());
            },
            buf -> {
                // Sizes the list from the received length, then reads exactly that many counts so
                // the capacity is the VarInt left over.
                int size = buf.readVarInt();
                List<Integer> counts = new ArrayList<>(size);
                for (int i = 0; i < size; i++) {
                    counts.add(buf.readVarInt());
                }
                // The capacity is read only after the loop, matching its write after the counts.
                return new TattooSyncS2CPayload(counts, buf.readVarInt());
            });

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return ID;
    }
}
