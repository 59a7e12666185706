/*
 * Encodes the visual state of a staff cast for clients: the spell, its phase, the caster, target
 * entity ids, two points, a magnitude, a start tick, a seed and a catastrophe flag. The writer
 * sends at most the first MAX_TARGETS ids. The reader clamps the phase ordinal into the enum's
 * range and the target count into 0 to MAX_TARGETS, so a bad byte or count can't pick a missing
 * phase or force a large allocation. Writer and reader must keep the same field order.
 */
package dev.solbevan.mo_mana.network;

import dev.solbevan.mo_mana.MoMana;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;

/**
 * Staff visual state sent from the server to clients. At most {@code MAX_TARGETS} target ids
 * are sent; the phase ordinal is clamped to a valid phase when read.
 */
public record StaffFxS2CPayload(
    ResourceLocation spell,
    Phase phase,
    int casterId,
    int[] targets,
    Vec3 a,
    Vec3 b,
    float magnitude,
    long startTick,
    long seed,
    boolean catastrophe
) implements CustomPacketPayload {

    /** Constructor with {@code catastrophe} set to {@code false}. */
    public StaffFxS2CPayload(ResourceLocation spell, Phase phase, int casterId, int[] targets,
            Vec3 a, Vec3 b, float magnitude, long startTick, long seed) {
        this(spell, phase, casterId, targets, a, b, magnitude, startTick, seed, false);
    }

    /**
     * Sent as its ordinal, so the order of these constants is part of the wire format; adding a
     * constant at the end leaves the existing ordinals unchanged.
     */
    public enum Phase { START, RETARGET, PULSE, FIRE, HIT, END }

    /**
     * Shared empty array for payloads without targets; the writer sends a count of 0 for it.
     */
    public static final int[] NO_TARGETS = new int[0];

    /**
     * Bounds the target list in both directions: at most 64 ids are written, and the reader never
     * allocates more than 64 whatever count arrives.
     */
    private static final int MAX_TARGETS = 64;

    public static final CustomPacketPayload.Type<StaffFxS2CPayload> ID = new CustomPacketPayload.Type<>(MoMana.id("staff_fx"));

    public static final StreamCodec<RegistryFriendlyByteBuf, StaffFxS2CPayload> CODEC = StreamCodec.ofMember(
        (value, buf) -> {
            buf.writeResourceLocation(value.spell);
            buf.writeByte(value.phase.ordinal());
            buf.writeVarInt(value.casterId);
            // For example, 100 targets give a count of 64, so only indices 0 to 63 are sent and
            // the rest are dropped.
            int count = Math.min(MAX_TARGETS, value.targets.length);
            buf.writeVarInt(count);
            for (int i = 0; i < count; i++) buf.writeVarInt(value.targets[i]);
            writeVec(buf, value.a);
            writeVec(buf, value.b);
            buf.writeFloat(value.magnitude);
            buf.writeLong(value.startTick);
            buf.writeLong(value.seed);
            buf.writeBoolean(value.catastrophe);
        },
        buf -> {
            ResourceLocation spell = buf.readResourceLocation();
            Phase[] phases = Phase.values();
            // readByte is signed, so the value is clamped to 0 to 5: a byte of -1 becomes START
            // and 9 becomes END.
            Phase phase = phases[Math.max(0, Math.min(phases.length - 1, buf.readByte()))];
            int casterId = buf.readVarInt();
            // A negative count becomes 0, and any count above 64 is cut to 64.
            int count = Math.min(MAX_TARGETS, Math.max(0, buf.readVarInt()));
            int[] targets = new int[count];
            for (int i = 0; i < count; i++) targets[i] = buf.readVarInt();
            Vec3 a = readVec(buf);
            Vec3 b = readVec(buf);
            float magnitude = buf.readFloat();
            long startTick = buf.readLong();
            long seed = buf.readLong();
            boolean catastrophe = buf.readBoolean();
            return new StaffFxS2CPayload(spell, phase, casterId, targets, a, b, magnitude, startTick, seed, catastrophe);
        }
    );

    private static void writeVec(RegistryFriendlyByteBuf buf, Vec3 vec) {
        buf.writeDouble(vec.x); buf.writeDouble(vec.y); buf.writeDouble(vec.z);
    }

    private static Vec3 readVec(RegistryFriendlyByteBuf buf) {
        return new Vec3(buf.readDouble(), buf.readDouble(), buf.readDouble());
    }

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return ID;
    }
}
