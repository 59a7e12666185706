package dev.solbevan.mo_mana.network;

import dev.solbevan.mo_mana.MoMana;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * Spell visual event sent from the server to clients.
 *
 * @param kind effect kind
 * @param family effect family name, or {@code null} for none (sent as an empty string)
 * @param at    primary point
 * @param to    secondary point
 * @param size  effect size
 * @param strength effect strength
 * @param seed  random seed for the effect
 * @param catastrophe whether the cast was a catastrophe
 */
public record SpellFxS2CPayload(
    int kind,
    @Nullable String family,
    Vec3 at,
    Vec3 to,
    float size,
    int strength,
    long seed,
    boolean catastrophe
) implements CustomPacketPayload {

    /** Constructor with {@code catastrophe} set to {@code false}. */
    public SpellFxS2CPayload(int kind, @Nullable String family, Vec3 at, Vec3 to, float size, int strength, long seed) {
        this(kind, family, at, to, size, strength, seed, false);
    }

    public static final Type<SpellFxS2CPayload> ID = new Type<>(MoMana.id("spell_fx"));

    /**
     * Fields are written and read in one fixed order; changing one side alone misaligns every
     * later field.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, SpellFxS2CPayload> CODEC = StreamCodec.ofMember(
        (value, buf) -> {
            // Only the low 8 bits of kind are sent and readByte sign-extends, so kinds must stay
            // within -128..127; 200 would arrive as -56.
            buf.writeByte(value.kind);
            // Null travels as an empty string and the reader turns empty back into null, so an
            // empty family also arrives as null.
            buf.writeUtf(value.family == null ? "" : value.family);
            buf.writeDouble(value.at.x); buf.writeDouble(value.at.y); buf.writeDouble(value.at.z);
            buf.writeDouble(value.to.x); buf.writeDouble(value.to.y); buf.writeDouble(value.to.z);
            buf.writeFloat(value.size);
            buf.writeVarInt(value.strength);
            buf.writeLong(value.seed);
            buf.writeBoolean(value.catastrophe);
        },
        buf -> {
            int kind = buf.readByte();
            // Names longer than 64 characters fail to decode here, so senders must keep family
            // within that length.
            String family = buf.readUtf(64);
            Vec3 at = new Vec3(buf.readDouble(), buf.readDouble(), buf.readDouble());
            Vec3 to = new Vec3(buf.readDouble(), buf.readDouble(), buf.readDouble());
            float size = buf.readFloat();
            int strength = buf.readVarInt();
            long seed = buf.readLong();
            boolean catastrophe = buf.readBoolean();
            return new SpellFxS2CPayload(kind, family.isEmpty() ? null : family, at, to, size, strength, seed, catastrophe);
        }
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return ID;
    }
}
