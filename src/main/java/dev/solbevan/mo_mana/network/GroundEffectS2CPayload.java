/*
 * Describes a ground field to the client: kind, origin block, exact centre, radius, the covered
 * cells as offsets with surface heights, a duration and an optional cloud with its own tick count.
 * The codec writes these in one fixed order and the reader rebuilds them in that same order, and
 * toField then turns the decoded payload into a GroundField.
 */
package dev.solbevan.mo_mana.network;

import dev.solbevan.mo_mana.MoMana;
import dev.solbevan.mo_mana.ground.CloudType;
import dev.solbevan.mo_mana.ground.GroundEffectType;
import dev.solbevan.mo_mana.ground.GroundField;
import dev.solbevan.mo_mana.ground.SurfaceFlood;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * A ground field laid on the server, for the client to paint: its kind, where it lies, its cells,
 * how long it lasts and the cloud over it, if any. The client starts it at its own game time.
 */
public record GroundEffectS2CPayload(GroundEffectType kind, BlockPos origin, Vec3 center, double radius,
        List<SurfaceFlood.Cell> cells, int durationTicks, @Nullable CloudType cloud, int cloudTicks)
        implements CustomPacketPayload {
    public static final Type<GroundEffectS2CPayload> ID = new Type<>(MoMana.id("ground_effect"));

    public static final StreamCodec<RegistryFriendlyByteBuf, GroundEffectS2CPayload> CODEC = StreamCodec.ofMember(
            (value, buf) -> {
                // Only the ordinal is sent, so client and server must agree on the order of
                // GroundEffectType.
                buf.writeByte(value.kind().ordinal());
                buf.writeBlockPos(value.origin());
                // The centre goes as three raw doubles rather than a block position, so it keeps
                // fractional coordinates.
                buf.writeDouble(value.center().x);
                buf.writeDouble(value.center().y);
                buf.writeDouble(value.center().z);
                buf.writeDouble(value.radius());
                // The count comes first so the reader can size the list and know how many cell
                // triples follow.
                buf.writeVarInt(value.cells().size());
                for (SurfaceFlood.Cell cell : value.cells()) {
                    buf.writeVarInt(cell.dx());
                    buf.writeVarInt(cell.dz());
                    buf.writeDouble(cell.surfaceYOffset());
                }
                buf.writeVarInt(value.durationTicks());
                // The cloud goes as ordinal + 1, with 0 for none.
                buf.writeByte(value.cloud() == null ? 0 : value.cloud().ordinal() + 1);
                buf.writeVarInt(value.cloudTicks());
            },
            buf -> {
                // An ordinal outside GroundEffectType's range throws
                // ArrayIndexOutOfBoundsException from the values() lookup.
                GroundEffectType kind = GroundEffectType.values()[buf.readByte()];
                BlockPos origin = buf.readBlockPos();
                // Java evaluates arguments left to right, so the three reads fill x, y and z in
                // the order they were written.
                Vec3 center = new Vec3(buf.readDouble(), buf.readDouble(), buf.readDouble());
                double radius = buf.readDouble();
                int count = buf.readVarInt();
                List<SurfaceFlood.Cell> cells = new ArrayList<>(count);
                for (int i = 0; i < count; i++) {
                    // Left-to-right evaluation again yields dx, then dz, then the surface offset,
                    // matching the writer.
                    cells.add(new SurfaceFlood.Cell(buf.readVarInt(), buf.readVarInt(), buf.readDouble()));
                }
                int duration = buf.readVarInt();
                // Example: a cloud with ordinal 2 was written as 3 and comes back as
                // CloudType.values()[2]; a 0 means no cloud.
                int cloud = buf.readByte();
                // The cloud ticks are read last, as the final argument after the cloud byte,
                // matching the write order.
                return new GroundEffectS2CPayload(kind, origin, center, radius, cells, duration,
                        cloud == 0 ? null : CloudType.values()[cloud - 1], buf.readVarInt());
            });

    /** The field as laid at {@code gameTime}. */
    public GroundField toField(long gameTime) {
        // Every payload value passes through unchanged; gameTime is the only new input.
        return new GroundField(kind, origin, center, radius, cells, gameTime, durationTicks, cloud, cloudTicks);
    }

    @Override
    public @Nullable CloudType cloud() {
        return cloud;
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return ID;
    }
}
