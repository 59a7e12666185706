/*
 * On a schedule, applies the effects of ground fields: burning fields set standing entities
 * alight, destabilized fields damage and jitter them, and wet fields remove fire blocks on their
 * active cells. tick works out which of the three intervals is due, copies the level's shared
 * field list under its lock, and hands each unexpired field to the one handler that matches its
 * type. A cell counts as active while the field's age, measured from startTick, is at least its
 * arrivalTick and below its expiryTick. The same test gates the particles drawn for burning and
 * destabilized fields.
 */
package dev.solbevan.mo_mana.ground;

import dev.solbevan.mo_mana.config.MoManaConfig;
import dev.solbevan.mo_mana.effect.ManaAfflictions;
import dev.solbevan.mo_mana.manipulation.ManaManipulations;
import dev.solbevan.mo_mana.spell.ModDamageTypes;
import dev.solbevan.mo_mana.spell.SpellEffects;
import dev.solbevan.mo_mana.spell.SpellFx;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/** The environment record's payoff: standing in the element does something. */
public final class GroundTicker {
    private GroundTicker() {
    }

    public static void tick(ServerLevel level) {
        List<GroundField> fields = GroundEffects.fields(level);
        if (fields.isEmpty()) {
            return;
        }
        MoManaConfig.GroundEffects cfg = MoManaConfig.get().groundEffects;
        long now = level.getGameTime();
        // One gate, three intervals: only run when something is actually due.
        boolean burningDue = now % Math.max(1, cfg.burningPulseTicks) == 0;
        // Like the burning interval, a zero or negative setting is clamped to 1, which means every
        // tick.
        boolean destabilizedDue = now % Math.max(1, cfg.destabilizedPulseTicks) == 0;
        // The wet interval is handled differently: a setting of zero or less turns quenching off
        // instead of clamping it.
        boolean wetDue = cfg.wetExtinguishPulseTicks > 0 && now % cfg.wetExtinguishPulseTicks == 0;
        if (!burningDue && !destabilizedDue && !wetDue) {
            return;
        }

        // Work off a snapshot of the shared field list.
        List<GroundField> snapshot;
        synchronized (fields) {
            snapshot = List.copyOf(fields);
        }
        for (GroundField field : snapshot) {
            if (field.isExpired(now)) {
                continue;
            }
            // A field has a single type, so at most one handler runs for it each tick, even when
            // several intervals are due.
            if (burningDue && field.type() == GroundEffectType.BURNING) {
                burn(level, field, cfg, now);
            } else if (destabilizedDue && field.type() == GroundEffectType.DESTABILIZED) {
                discharge(level, field, cfg, now);
            } else if (wetDue && field.type() == GroundEffectType.WET) {
                quench(level, field, now);
            }
        }
    }

    private static void burn(ServerLevel level, GroundField field, MoManaConfig.GroundEffects cfg, long now) {
        for (Entity entity : standingOn(level, field, GroundEffectType.BURNING)) {
            // Fire-immune entities and entities in water or rain are left alone.
            if (entity.fireImmune() || entity.isInWaterOrRain()) {
                continue;
            }
            // The longer fire time is kept; with 100 ticks remaining and a configured 60, the
            // entity still burns for 100.
            entity.igniteForTicks(Math.max(entity.getRemainingFireTicks(), cfg.burningFireTicks));
            ManaAfflictions.apply(entity, ManaManipulations.IGNITE.id(), cfg.burningFireTicks, 0);
        }
        flames(level, field, now);
    }

    private static void discharge(ServerLevel level, GroundField field, MoManaConfig.GroundEffects cfg, long now) {
        for (Entity entity : standingOn(level, field, GroundEffectType.DESTABILIZED)) {
            // Every entity standing on the field takes the fixed configured damage each pulse,
            // whatever the field's size.
            SpellEffects.damage(entity,
                    ModDamageTypes.source(level, ModDamageTypes.DESTABILIZE, null),
                    cfg.destabilizedDamage);
            ManaAfflictions.apply(entity, ManaManipulations.DESTABILIZE.id(), cfg.destabilizedJitterTicks, 0);
        }
        sparks(level, field, now);
    }

    /** Living entities whose feet are on this field type right now and that the field may harm. */
    private static List<Entity> standingOn(ServerLevel level, GroundField field, GroundEffectType type) {
        Vec3 center = field.center();
        double r = field.radius();
        // The box runs from 2 below to 3 above the center across the radius. The type check then
        // requires the entity to stand on that ground type right now, and canHarm gets a
        // per-entity say through its UUID.
        AABB box = new AABB(center.x - r, center.y - 2, center.z - r, center.x + r, center.y + 3, center.z + r);
        List<Entity> result = new ArrayList<>();
        for (Entity entity : level.getEntities(null, box, e -> e instanceof LivingEntity)) {
            if (GroundEffects.under(entity) == type
                    && field.canHarm(level.getGameTime(), entity.position(), entity.getUUID())) {
                result.add(entity);
            }
        }
        return result;
    }

    /** An active wet field puts out fire blocks on its live cells. */
    private static void quench(ServerLevel level, GroundField field, long now) {
        for (SurfaceFlood.Cell cell : field.cells()) {
            // Example: with arrivalTick 10 and expiryTick 100, ages 5 and 100 are skipped and ages
            // 10 through 99 quench.
            int age = (int) (now - field.startTick());
            if (age < field.arrivalTick(cell) || age >= field.expiryTick(cell)) {
                continue;
            }
            int x = field.origin().getX() + cell.dx();
            int z = field.origin().getZ() + cell.dz();
            // The surface is the floored sum of the origin's Y and the cell's offset, so
            // fractional offsets round down.
            int surface = Mth.floor(field.origin().getY() + cell.surfaceYOffset());
            // The cell's own level and the block one step above it.
            for (int dy = 0; dy <= 1; dy++) {
                BlockPos at = new BlockPos(x, surface + dy, z);
                if (level.getBlockState(at).is(BlockTags.FIRE)) {
                    level.removeBlock(at, false);
                    level.playSound(null, at, SoundEvents.FIRE_EXTINGUISH,
                            SoundSource.BLOCKS, 0.6f, 2.2f);
                    SpellFx.smoke(level,
                            new Vec3(at.getX() + 0.5, at.getY() + 0.3, at.getZ() + 0.5), 0.2, 4);
                }
            }
        }
    }

    private static void flames(ServerLevel level, GroundField field, long now) {
        // Flame wisps only appear on live cells.
        for (int i = 0; i < Math.min(24, field.cells().size()); i++) {
            SurfaceFlood.Cell cell = live(level, field, now);
            if (cell == null) {
                continue;
            }
            double x = field.origin().getX() + cell.dx() + level.random.nextDouble();
            double z = field.origin().getZ() + cell.dz() + level.random.nextDouble();
            double y = field.origin().getY() + cell.surfaceYOffset() + 0.1;
            SpellFx.wisp(level, ManaManipulations.IGNITE, new Vec3(x, y, z), 0.1, 1);
            // About one wisp in four also gets a puff of smoke 0.2 above it.
            if (level.random.nextInt(4) == 0) {
                SpellFx.smoke(level, new Vec3(x, y + 0.2, z), 0.1, 1);
            }
        }
    }

    private static void sparks(ServerLevel level, GroundField field, long now) {
        // The same sampling as flames, with at most 16 draws and no smoke.
        for (int i = 0; i < Math.min(16, field.cells().size()); i++) {
            SurfaceFlood.Cell cell = live(level, field, now);
            if (cell == null) {
                continue;
            }
            double x = field.origin().getX() + cell.dx() + level.random.nextDouble();
            double z = field.origin().getZ() + cell.dz() + level.random.nextDouble();
            double y = field.origin().getY() + cell.surfaceYOffset() + 0.15;
            SpellFx.wisp(level, ManaManipulations.DESTABILIZE,
                    new Vec3(x, y, z), 0.1, 1);
        }
    }

    /** A random cell of the field, or null if it is not currently active. */
    @Nullable
    private static SurfaceFlood.Cell live(ServerLevel level, GroundField field, long now) {
        // Both callers cap their loops at the cell count, so this is never reached with an empty
        // cell list, where nextInt(0) would throw.
        SurfaceFlood.Cell cell = field.cells().get(level.random.nextInt(field.cells().size()));
        int age = (int) (now - field.startTick());
        return (age < field.arrivalTick(cell) || age >= field.expiryTick(cell)) ? null : cell;
    }
}
