/*
 * Sends a player's rune knowledge to the client: known and bound rune ids, the recast flag, and
 * per-family practice counts. The writer and readFrom walk the same fixed field order. Each list
 * goes out as a var-int count followed by its entries, so a list decodes only if the count and
 * entries come in that order.
 */
package dev.solbevan.mo_mana.network;

import dev.solbevan.mo_mana.MoMana;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record RuneKnowledgeS2CPayload(
        List<ResourceLocation> known,
        List<ResourceLocation> bound,
        boolean recast,
        List<Progress> progress
) implements CustomPacketPayload {
    /** Per-family practice casts and wizard deaths. */
    public record Progress(ResourceLocation family, int practice, int wizards) {
    }
    public static final Type<RuneKnowledgeS2CPayload> ID = new Type<>(MoMana.id("rune_knowledge"));

    /**
     * The field order here is known, bound, recast, progress. It must match readFrom exactly,
     * since nothing on the wire marks where a field starts.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, RuneKnowledgeS2CPayload> CODEC = StreamCodec.ofMember(
            (value, buf) -> {
                writeIds(buf, value.known());
                writeIds(buf, value.bound());
                buf.writeBoolean(value.recast());
                // The progress list is prefixed with its size, like the id lists written through
                // writeIds.
                buf.writeVarInt(value.progress().size());
                for (Progress entry : value.progress()) {
                    buf.writeResourceLocation(entry.family());
                    buf.writeVarInt(entry.practice());
                    buf.writeVarInt(entry.wizards());
                }
            },
            RuneKnowledgeS2CPayload::readFrom
    );

    /**
     * Writes a var-int length then each id; an empty list writes just a zero.
     */
    private static void writeIds(RegistryFriendlyByteBuf buf, List<ResourceLocation> ids) {
        buf.writeVarInt(ids.size());
        for (ResourceLocation id : ids) {
            buf.writeResourceLocation(id);
        }
    }

    /**
     * The count read first both sizes the list and bounds the loop, so a count of 0 returns an
     * empty list.
     */
    private static List<ResourceLocation> readIds(RegistryFriendlyByteBuf buf) {
        int count = buf.readVarInt();
        List<ResourceLocation> ids = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            ids.add(buf.readResourceLocation());
        }
        return ids;
    }

    /**
     * Rebuilds the payload into fresh ArrayLists in the order the writer used.
     */
    private static RuneKnowledgeS2CPayload readFrom(RegistryFriendlyByteBuf buf) {
        List<ResourceLocation> known = readIds(buf);
        List<ResourceLocation> bound = readIds(buf);
        boolean recast = buf.readBoolean();
        int count = buf.readVarInt();
        List<Progress> progress = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            // Arguments evaluate left to right, so the family id is read before practice and then
            // wizards, matching the write order.
            progress.add(new Progress(buf.readResourceLocation(), buf.readVarInt(), buf.readVarInt()));
        }
        return new RuneKnowledgeS2CPayload(known, bound, recast, progress);
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return ID;
    }
}
