/*
 * Every cloudPulseTicks game ticks, applies each active cloud's weather to the living entities
 * inside its shape and draws rain particles over it. tick copies the level's shared field list
 * under its lock and pulses only fields that have a cloud type and report cloudActive. A downpour
 * puts out fire and applies the liquefy affliction. A blizzard builds freezing, adds slowness and
 * applies the extract affliction.
 */
package dev.solbevan.mo_mana.ground;

import dev.solbevan.mo_mana.config.MoManaConfig;
import dev.solbevan.mo_mana.effect.ManaAfflictions;
import dev.solbevan.mo_mana.manipulation.ManaManipulations;
import dev.solbevan.mo_mana.spell.SpellFx;

import java.util.List;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/** Airborne weather: dense cloud shapes sustained over water and over ice. */
public final class CloudTicker {
    private CloudTicker() {
    }

    public static void tick(ServerLevel level) {
        List<GroundField> fields = GroundEffects.fields(level);
        // With no fields in the level, the config is never read.
        if (fields.isEmpty()) {
            return;
        }
        MoManaConfig.GroundEffects groundEffects = MoManaConfig.get().groundEffects;
        long now = level.getGameTime();
        // Math.max(1, ...) keeps a zero or negative setting from causing a modulo by zero; with
        // 20, pulses fall on ticks 0, 20, 40 and so on.
        if (now % Math.max(1, groundEffects.cloudPulseTicks) != 0) {
            return;
        }
        List<GroundField> snapshot;
        // The copy is taken while holding the list's lock. After that, the pulses run without the
        // lock, and changes to the list during them don't disturb the loop.
        synchronized (fields) {
            snapshot = List.copyOf(fields);
        }
        for (GroundField field : snapshot) {
            CloudType cloud = field.cloud();
            // Fields without a cloud, or whose cloud is not active now, are skipped.
            if (cloud == null || !field.cloudActive(now)) {
                continue;
            }
            pulse(level, field, cloud, now);
        }
    }

    private static void pulse(ServerLevel level, GroundField field, CloudType cloud, long now) {
        Vec3 center = field.center();
        double radius = field.radius();
        double height = 5.0;
        // This box is only a coarse query, spanning from 1 below the center to 7 above it (height
        // plus 2) across the radius. insideCloud does the exact test.
        AABB box = new AABB(
                center.x - radius, center.y - 1.0, center.z - radius,
                center.x + radius, center.y + height + 2.0, center.z + radius);

        // The shape hangs a few blocks over its source; only what it reaches is touched.
        for (Entity entity : level.getEntities(null, box, e -> e instanceof LivingEntity)) {
            if (!field.insideCloud(now, entity.position())) {
                continue;
            }
            switch (cloud) {
                case DOWNPOUR -> {
                    entity.setRemainingFireTicks(0);
                    ManaAfflictions.apply(entity, ManaManipulations.LIQUEFY.id(), 40, 0);
                }
                case BLIZZARD -> {
                    // Each pulse adds 30 frozen ticks, capped at 40 past the freeze threshold;
                    // with a threshold of 140 and 160 frozen, the result is min(180, 190) = 180.
                    entity.setTicksFrozen(Math.min(entity.getTicksRequiredToFreeze() + 40,
                            entity.getTicksFrozen() + 30));
                    if (entity instanceof LivingEntity living) {
                        living.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 40, 0, true, false));
                    }
                    ManaAfflictions.apply(entity, ManaManipulations.EXTRACT.id(), 40, 0);
                }
            }
        }

        // Rain falls from 4.5 above the center over 0.6 of the radius, with radius times 6
        // particles truncated; radius 5 gives 30.
        SpellFx.rain(level,
                cloud == CloudType.DOWNPOUR ? ManaManipulations.LIQUEFY : ManaManipulations.EXTRACT,
                center.add(0.0, height - 0.5, 0.0), radius * 0.6, (int) (radius * 6));
    }
}
