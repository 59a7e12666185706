package dev.solbevan.mo_mana.world;

import dev.solbevan.mo_mana.block.ConjuredDripstoneBlock;
import dev.solbevan.mo_mana.block.ModBlocks;
import dev.solbevan.mo_mana.ground.SurfaceFlood;
import dev.solbevan.mo_mana.manipulation.ManaManipulations;
import dev.solbevan.mo_mana.manipulation.ManipulationTier;
import dev.solbevan.mo_mana.spell.SpellFx;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;
import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.item.FallingBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * The stone stirred by a Condense impact: spikes that crack out of the ceiling and fall (rain),
 * and rings of spikes bursting up from the floor outward (wave). The spikes are conjured
 * structures, owned by whoever disturbed the stone.
 */
public final class DripstoneStorms {
    /** Blocks above the impact searched for a ceiling. */
    private static final int CEILING_REACH = 10;
    /** Blocks below a ceiling spike searched for the floor it lands on. */
    private static final int FLOOR_REACH = 24;
    /** Ticks between two rings of a wave. */
    private static final int RING_TICKS = 3;
    /** Ticks a risen spike stands before it crumbles (the client's rupture fades over 36). */
    private static final int SPIKE_TICKS = 30;

    private record Pending(long at, Consumer<ServerLevel> action) {
    }

    /** A plain WeakHashMap: rain, wave, tick and clear all run on the server thread. */
    private static final Map<ServerLevel, List<Pending>> PENDING = new WeakHashMap<>();

    private DripstoneStorms() {
    }

    /** Spikes form on the ceiling over the impact, then fall and shatter where they land. */
    public static void rain(ServerLevel level, Vec3 center, double radius, ManipulationTier tier, @Nullable UUID disturber) {
        ConjuredStructureManager manager = ConjuredStructureManager.get(level);
        // The longest windup is 29 ticks; a spike still hanging after that crumbles with the rest.
        ConjuredStructureManager.Structure structure =
                manager.newStructure(level, disturber, ManaManipulations.CONDENSE.id(), 30 + SPIKE_TICKS);
        BlockState hanging = ModBlocks.state(ManaManipulations.CONDENSE.id(), tier)
                .setValue(ConjuredDripstoneBlock.HANGING, true);
        int spikes = Math.min(12, 1 + (int) radius + 2 * tier.ordinal());
        for (int i = 0; i < spikes; i++) {
            double angle = level.random.nextDouble() * Math.PI * 2.0;
            double distance = Math.sqrt(level.random.nextDouble()) * radius;
            int x = Mth.floor(center.x + Math.cos(angle) * distance);
            int z = Mth.floor(center.z + Math.sin(angle) * distance);
            BlockPos spike = underCeiling(level, x, Mth.floor(center.y), z);
            if (spike == null) {
                continue;
            }
            manager.place(level, structure, spike, hanging);
            BlockPos floor = SurfaceFlood.standing(level, x, spike.getY() - 1, z, 0, FLOOR_REACH);
            int landing = floor == null ? spike.getY() - FLOOR_REACH : floor.getY();
            int formTicks = 10 + level.random.nextInt(20);
            SpellFx.stalactite(level, ManaManipulations.CONDENSE, Vec3.atCenterOf(spike),
                    new Vec3(x + 0.5, landing, z + 0.5), formTicks, tier.ordinal());
            later(level, formTicks, server -> drop(server, spike, tier));
        }
        manager.commit(level, structure);
    }

    /** Rings of spikes burst up from the floor, one ring after another, out from the impact. */
    public static void wave(ServerLevel level, Vec3 center, double radius, ManipulationTier tier, @Nullable UUID disturber) {
        int rings = Math.min(Mth.ceil(radius), 3 + 2 * tier.ordinal());
        for (int ring = 1; ring <= rings; ring++) {
            int band = ring;
            later(level, ring * RING_TICKS, server -> rise(server, center, band, tier, disturber));
        }
    }

    public static void tick(ServerLevel level) {
        List<Pending> pending = PENDING.get(level);
        if (pending == null) {
            return;
        }
        long now = level.getGameTime();
        List<Pending> due = new ArrayList<>();
        pending.removeIf(task -> task.at() <= now && due.add(task));
        if (pending.isEmpty()) {
            PENDING.remove(level);
        }
        due.forEach(task -> task.action().accept(level));
    }

    public static void clear(ServerLevel level) {
        PENDING.remove(level);
    }

    private static void later(ServerLevel level, int ticks, Consumer<ServerLevel> action) {
        PENDING.computeIfAbsent(level, key -> new ArrayList<>()).add(new Pending(level.getGameTime() + ticks, action));
    }

    /** The free spot under the first ceiling above y in the column, or null under open sky. */
    @Nullable
    private static BlockPos underCeiling(ServerLevel level, int x, int y, int z) {
        for (int at = y; at <= y + CEILING_REACH; at++) {
            BlockPos pos = new BlockPos(x, at, z);
            if (level.getBlockState(pos).blocksMotion()) {
                BlockPos below = pos.below();
                return level.getBlockState(below).canBeReplaced() ? below : null;
            }
        }
        return null;
    }

    /** The ceiling spike lets go; it shatters where it lands instead of settling. */
    private static void drop(ServerLevel level, BlockPos spike, ManipulationTier tier) {
        BlockState state = level.getBlockState(spike);
        if (!state.is(ModBlocks.DRIPSTONE.get())) {
            return;
        }
        FallingBlockEntity falling = FallingBlockEntity.fall(level, spike, state);
        falling.disableDrop();
        falling.setHurtsEntities(1.0F + tier.ordinal(), 10 * (tier.ordinal() + 1));
    }

    /** One ring of the wave: a spike on each floor block of the band with room above it. */
    private static void rise(ServerLevel level, Vec3 center, int ring, ManipulationTier tier, @Nullable UUID disturber) {
        ConjuredStructureManager manager = ConjuredStructureManager.get(level);
        ConjuredStructureManager.Structure structure =
                manager.newStructure(level, disturber, ManaManipulations.CONDENSE.id(), SPIKE_TICKS);
        BlockState spike = ModBlocks.state(ManaManipulations.CONDENSE.id(), tier);
        BlockPos middle = BlockPos.containing(center);
        for (int dx = -ring; dx <= ring; dx++) {
            for (int dz = -ring; dz <= ring; dz++) {
                double distance = Math.sqrt(dx * dx + dz * dz);
                if (distance < ring - 0.5 || distance >= ring + 0.5) {
                    continue;
                }
                BlockPos foot = foot(level, middle.offset(dx, 0, dz));
                if (foot != null) {
                    manager.place(level, structure, foot, spike);
                }
            }
        }
        manager.commit(level, structure);
        SpellFx.rupture(level, ManaManipulations.CONDENSE, center, ring, tier.ordinal());
        level.playSound(null, middle, SoundEvents.POINTED_DRIPSTONE_LAND, SoundSource.BLOCKS, 0.8F, 0.7F + 0.1F * ring);
    }

    /**
     * The free spot on the highest solid block from one above to four below {@code from}, as the
     * client's rupture picks it; null if none.
     */
    @Nullable
    private static BlockPos foot(ServerLevel level, BlockPos from) {
        for (int dy = 1; dy >= -4; dy--) {
            BlockPos support = from.offset(0, dy, 0);
            if (level.getBlockState(support).isRedstoneConductor(level, support)
                    && level.getBlockState(support.above()).canBeReplaced()) {
                return support.above();
            }
        }
        return null;
    }
}
