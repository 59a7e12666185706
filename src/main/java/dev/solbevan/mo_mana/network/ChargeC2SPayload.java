/*
 * Client-to-server record for the held-cast lifecycle, built through the factories for each
 * action. The codec sends the action ordinal as a byte, the target entity id plus one as a varint,
 * and then an optional position behind a presence boolean. On decoding, the action is clamped into
 * range and the offset is removed.
 */
package dev.solbevan.mo_mana.network;

import dev.solbevan.mo_mana.MoMana;
import dev.solbevan.mo_mana.casting.ChargeSession;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * Held-cast lifecycle: {@code BEGIN} starts a charge, {@code AIM} updates the target mid-charge,
 * {@code RELEASE} ends it with the final target. The entity id is sent offset by one.
 */
public record ChargeC2SPayload(Action action, int targetEntityId, @Nullable Vec3 targetPosition)
        implements CustomPacketPayload {
    /**
     * The ordinal is what travels, so the declaration order of these constants is part of the wire
     * format.
     */
    public enum Action { BEGIN, RELEASE, AIM }

    public static ChargeC2SPayload begin() {
        // A begin carries ChargeSession.NO_TARGET and no position; the target arrives later
        // through aim or release.
        return new ChargeC2SPayload(Action.BEGIN, ChargeSession.NO_TARGET, null);
    }

    public static ChargeC2SPayload release(int targetEntityId, @Nullable Vec3 targetPosition) {
        return new ChargeC2SPayload(Action.RELEASE, targetEntityId, targetPosition);
    }

    public static ChargeC2SPayload aim(int targetEntityId, @Nullable Vec3 targetPosition) {
        return new ChargeC2SPayload(Action.AIM, targetEntityId, targetPosition);
    }

    public static final Type<ChargeC2SPayload> ID = new Type<>(MoMana.id("charge"));

    public static final StreamCodec<RegistryFriendlyByteBuf, ChargeC2SPayload> CODEC = StreamCodec.ofMember(
            (value, buf) -> {
                buf.writeByte(value.action().ordinal());
                // Shifting by one keeps an id of -1 non-negative, and negative varints take five
                // bytes. For example, id 41 is sent as 42 and read back as 41.
                buf.writeVarInt(value.targetEntityId() + 1);
                boolean hasPos = value.targetPosition() != null;
                // The three doubles follow only when a position is present, so a null position
                // costs one byte.
                buf.writeBoolean(hasPos);
                if (hasPos) {
                    buf.writeDouble(value.targetPosition().x);
                    buf.writeDouble(value.targetPosition().y);
                    buf.writeDouble(value.targetPosition().z);
                }
            },
            buf -> {
                Action[] actions = Action.values();
                // A negative byte maps to BEGIN and any byte past the end maps to the last action.
                Action action = actions[Math.max(0, Math.min(actions.length - 1, buf.readByte()))];
                // Undoes the offset added by the encoder.
                int targetEntityId = buf.readVarInt() - 1;
                // The arguments are evaluated left to right, so x, y and z are read in the order
                // they were written.
                Vec3 targetPosition = buf.readBoolean()
                        ? new Vec3(buf.readDouble(), buf.readDouble(), buf.readDouble()) : null;
                return new ChargeC2SPayload(action, targetEntityId, targetPosition);
            });

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return ID;
    }
}
