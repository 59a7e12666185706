/*
 * Carries a snapshot of one mana pool from server to client under the mana_sync id: five doubles,
 * then the infinite flag, written and read in one fixed order.
 */
package dev.solbevan.mo_mana.network;

import dev.solbevan.mo_mana.MoMana;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** The player's mana pool for the HUD; regeneration is per second. */
public record ManaSyncS2CPayload(double currentMana, double maxMana, double maxManaDebt, double regenPerSecond,
        double manaEfficiency, boolean infinite) implements CustomPacketPayload {
    public static final Type<ManaSyncS2CPayload> ID = new Type<>(MoMana.id("mana_sync"));

    public static final StreamCodec<RegistryFriendlyByteBuf, ManaSyncS2CPayload> CODEC = StreamCodec.ofMember(
            (value, buf) -> {
                // The reader takes the doubles by position, so swapping two writes here would
                // swap, for example, max mana and the debt limit on the client with no error
                // raised.
                buf.writeDouble(value.currentMana());
                buf.writeDouble(value.maxMana());
                buf.writeDouble(value.maxManaDebt());
                buf.writeDouble(value.regenPerSecond());
                buf.writeDouble(value.manaEfficiency());
                buf.writeBoolean(value.infinite());
            },
            buf -> new ManaSyncS2CPayload(buf.readDouble(), buf.readDouble(), buf.readDouble(), buf.readDouble(),
                    buf.readDouble(), buf.readBoolean()));

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return ID;
    }
}
