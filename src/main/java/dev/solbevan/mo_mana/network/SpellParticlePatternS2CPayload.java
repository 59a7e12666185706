/*
 * Carries a spell particle pattern from the server to clients as one immutable record. The codec
 * writes the fields in declaration order: the two resource locations, the tier byte, origin and
 * direction as three doubles each, radius and power as floats, the seed and finally the
 * catastrophe flag. The reader must consume them in exactly that order, and writeVec and readVec
 * share one x, y, z layout so both vectors stay aligned. ID names the channel
 * "spell_particle_pattern" through MoMana.id.
 */
package dev.solbevan.mo_mana.network;

import dev.solbevan.mo_mana.MoMana;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;

/**
 * Spell particle pattern sent from the server to clients.
 */
public record SpellParticlePatternS2CPayload(
    ResourceLocation manipulation,
    ResourceLocation form,
    byte tier,
    Vec3 origin,
    Vec3 direction,
    float radius,
    float power,
    long seed,
    boolean catastrophe
) implements CustomPacketPayload {

    /** Constructor with {@code catastrophe} set to {@code false}. */
    public SpellParticlePatternS2CPayload(ResourceLocation manipulation, ResourceLocation form, byte tier,
            Vec3 origin, Vec3 direction, float radius, float power, long seed) {
        this(manipulation, form, tier, origin, direction, radius, power, seed, false);
    }

    public static final Type<SpellParticlePatternS2CPayload> ID = new Type<>(MoMana.id("spell_particle_pattern"));
    /**
     * The reader passes its reads straight in as constructor arguments, which Java evaluates left
     * to right, so their order must match the writes below; swapping two fields of the same type,
     * such as radius and power, would still decode without error but with the values exchanged.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, SpellParticlePatternS2CPayload> CODEC = StreamCodec.ofMember(
        (value, buf) -> {
            buf.writeResourceLocation(value.manipulation);
            buf.writeResourceLocation(value.form);
            buf.writeByte(value.tier);
            writeVec(buf, value.origin);
            writeVec(buf, value.direction);
            buf.writeFloat(value.radius);
            buf.writeFloat(value.power);
            buf.writeLong(value.seed);
            buf.writeBoolean(value.catastrophe);
        },
        buf -> new SpellParticlePatternS2CPayload(
            buf.readResourceLocation(), buf.readResourceLocation(), buf.readByte(),
            readVec(buf), readVec(buf), buf.readFloat(), buf.readFloat(), buf.readLong(), buf.readBoolean()
        )
    );

    /**
     * Each vector takes 24 bytes as three full doubles, with no precision dropped; readVec reads
     * them back in the same x, y, z order.
     */
    private static void writeVec(RegistryFriendlyByteBuf buf, Vec3 vector) {
        buf.writeDouble(vector.x);
        buf.writeDouble(vector.y);
        buf.writeDouble(vector.z);
    }

    private static Vec3 readVec(RegistryFriendlyByteBuf buf) {
        return new Vec3(buf.readDouble(), buf.readDouble(), buf.readDouble());
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return ID;
    }
}
