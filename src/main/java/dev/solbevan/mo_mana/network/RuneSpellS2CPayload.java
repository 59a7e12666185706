/*
 * Carries one rune spell from server to client, either as a full placed snapshot or, when the
 * spell has ended, just its id. The codec writes a placed flag and the id first. Only for placed
 * spells does it continue with the kind byte, rune id, owner UUID, centre, host, timing and
 * radius, and the decoder branches on the same flag. The static factories of and ended build the
 * two shapes, and toRune turns a received snapshot back into a RuneSpell on the client.
 */
package dev.solbevan.mo_mana.network;

import dev.solbevan.mo_mana.MoMana;
import dev.solbevan.mo_mana.runespell.RuneKind;
import dev.solbevan.mo_mana.runespell.RuneSpell;

import java.util.UUID;

import net.minecraft.core.UUIDUtil;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;

/** A rune spell's wire image: a placed snapshot, or only its id once it has ended
 *  ({@code placed} false). The client rebuilds the spell with {@link #toRune}. */
public record RuneSpellS2CPayload(boolean placed, int id, int kind, ResourceLocation rune, UUID owner,
                                  double x, double y, double z, int hostId, long placedTick,
                                  int lifetimeTicks, int followTicks, float radius)
        implements CustomPacketPayload {
    public static final Type<RuneSpellS2CPayload> ID = new Type<>(MoMana.id("rune_spell"));

    /**
     * The flag and id are always written; everything after them is conditional.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, RuneSpellS2CPayload> CODEC = StreamCodec.ofMember(
            (value, buf) -> {
                buf.writeBoolean(value.placed());
                buf.writeVarInt(value.id());
                // An ended spell stops here, so its packet holds only the flag and id.
                if (!value.placed()) {
                    return;
                }
                // The kind ordinal goes out as a single byte.
                buf.writeByte(value.kind());
                buf.writeResourceLocation(value.rune());
                // The owner is encoded with the game's standard UUID stream codec.
                UUIDUtil.STREAM_CODEC.encode(buf, value.owner());
                buf.writeDouble(value.x());
                buf.writeDouble(value.y());
                buf.writeDouble(value.z());
                buf.writeVarInt(value.hostId());
                buf.writeLong(value.placedTick());
                buf.writeVarInt(value.lifetimeTicks());
                buf.writeVarInt(value.followTicks());
                buf.writeFloat(value.radius());
            },
            buf -> {
                boolean placed = buf.readBoolean();
                int id = buf.readVarInt();
                // A non-placed packet is rebuilt through ended, so its other fields take the fixed
                // values ended sets.
                if (!placed) {
                    return ended(id);
                }
                // The reads are in record-component order, mirroring the writer. For example, the
                // three doubles become x, y and z, and the two trailing var-ints become
                // lifetimeTicks then followTicks.
                return new RuneSpellS2CPayload(true, id, buf.readByte(), buf.readResourceLocation(),
                        UUIDUtil.STREAM_CODEC.decode(buf), buf.readDouble(), buf.readDouble(),
                        buf.readDouble(), buf.readVarInt(), buf.readLong(), buf.readVarInt(),
                        buf.readVarInt(), buf.readFloat());
            }
    );

    /**
     * Copies the spell's centre into x, y and z. The kind becomes its ordinal and the radius is
     * narrowed to float.
     */
    public static RuneSpellS2CPayload of(RuneSpell rune) {
        Vec3 c = rune.center();
        return new RuneSpellS2CPayload(true, rune.id(), rune.kind().ordinal(), rune.rune(), rune.owner(),
                c.x, c.y, c.z, rune.hostId(), rune.placedTick(), rune.lifetimeTicks(), rune.followTicks(),
                (float) rune.radius());
    }

    /**
     * Only the id is meaningful here; hostId is -1 and the other values are never written to the
     * wire.
     */
    public static RuneSpellS2CPayload ended(int id) {
        return new RuneSpellS2CPayload(false, id, 0, MoMana.id("none"), new UUID(0, 0),
                0, 0, 0, -1, 0, 0, 0, 0);
    }

    /**
     * The kind ordinal is mapped back through RuneKind.byOrdinal, and the last RuneSpell argument
     * is passed as null.
     */
    public RuneSpell toRune() {
        return new RuneSpell(id, RuneKind.byOrdinal(kind),
                rune, owner, new Vec3(x, y, z), hostId, placedTick,
                lifetimeTicks, followTicks, radius, null);
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return ID;
    }
}
