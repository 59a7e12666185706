package dev.solbevan.mo_mana.staff;

import dev.architectury.event.events.common.LifecycleEvent;
import dev.architectury.event.events.common.TickEvent;
import dev.solbevan.mo_mana.MoMana;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.phys.Vec3;

/**
 * Staff Extract's frozen state: how a body stops moving on purpose.
 *
 * The slow is a multiply on movement and flying speed. The freeze strips a
 * frozen body to nothing: movement-speed, flying-speed and jump-strength all get
 * a {@code -1} total multiplier, and each tick the body's horizontal velocity and
 * inputs are zeroed while it may still fall.
 *
 * The locks are transient modifiers. One map owns every lock: the attribute edit
 * is the mechanism, the map is the ledger that unwinds it on the tick the timer
 * runs out.
 */
public final class FreezeLocks {

    private FreezeLocks() {
    }

    private static final ResourceLocation SLOW_ID = MoMana.id("freeze_slow");
    private static final ResourceLocation LOCK_ID = MoMana.id("frozen_solid");

    /** Ticks at which vanilla treats a body as fully frozen. */
    public static final int FROZEN_SOLID_TICKS = 140;

    /**
     * A total multiplier of -1 scales the final value by (1 + -1) = 0. This one instance is shared
     * by every attribute and body, keyed by LOCK_ID.
     */
    private static final AttributeModifier LOCK = new AttributeModifier(LOCK_ID, -1.0,
            AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);

    /** Every locked body with ticks left to thaw. Weak keys: the ledger outlives no one. */
    private static final Map<LivingEntity, Integer> FROZEN = new WeakHashMap<>();

    /** Slow with a fixed id: applying again replaces the previous slow. */
    public static void slow(LivingEntity body, double amount) {
        // The value is never positive. An amount of 0.3 gives -0.3, which scales speed by 0.7. An
        // amount of 0 or less gives 0, which removes the slow without adding one.
        double value = -Math.max(0.0, Math.min(1.0, amount));
        for (Holder<Attribute> attribute : movement()) {
            AttributeInstance instance = body.getAttribute(attribute);
            if (instance == null) {
                continue;
            }
            AttributeModifier current = instance.getModifier(SLOW_ID);
            // Skips the remove-and-add when the slow is unchanged, since this runs every channel
            // tick.
            if (current != null && current.amount() == value) {
                continue;
            }
            instance.removeModifier(SLOW_ID);
            if (value < 0.0) {
                instance.addTransientModifier(new AttributeModifier(SLOW_ID, value,
                        AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
            }
        }
    }

    /** Drop the slow and only the slow: an abandoned hold unwinds without touching a freeze. */
    public static void clearSlow(LivingEntity body) {
        for (Holder<Attribute> attribute : movement()) {
            AttributeInstance instance = body.getAttribute(attribute);
            if (instance != null) {
                instance.removeModifier(SLOW_ID);
            }
        }
    }

    /** Lock a body solid for {@code ticks}. Re-freezing keeps the longer timer, never stacks. */
    public static void freeze(LivingEntity body, int ticks) {
        // A non-positive duration does nothing at all, and any slow is left in place.
        if (ticks <= 0) {
            return;
        }
        clearSlow(body);
        for (Holder<Attribute> attribute : locked()) {
            AttributeInstance instance = body.getAttribute(attribute);
            // Adds the lock only where it is not already present, so a re-freeze never applies the
            // same id twice.
            if (instance != null && instance.getModifier(LOCK_ID) == null) {
                instance.addTransientModifier(LOCK);
            }
        }
        // Keeps the longer timer: 40 left plus a new 100 gives 100, and 100 left plus a new 40
        // stays 100.
        FROZEN.merge(body, ticks, Math::max);
        // Held at once, so the body stops on the tick the freeze lands and not one tick later.
        hold(body);
    }

    public static boolean isFrozen(Entity entity) {
        return entity instanceof LivingEntity living && FROZEN.containsKey(living);
    }

    private static void tick() {
        if (FROZEN.isEmpty()) {
            return;
        }
        var it = FROZEN.entrySet().iterator();
        // Thawed bodies are collected here and unlocked after the walk, once they are out of the
        // ledger.
        List<LivingEntity> thawed = new java.util.ArrayList<>();
        while (it.hasNext()) {
            var entry = it.next();
            LivingEntity body = entry.getKey();
            // Counts down once per server tick. A freeze of 100 is held for 99 more ticks and
            // unlocks on the 100th.
            int left = entry.getValue() - 1;
            if (body.isRemoved() || !body.isAlive() || left <= 0) {
                it.remove();
                thawed.add(body);
            } else {
                entry.setValue(left);
                hold(body);
            }
        }
        thawed.forEach(FreezeLocks::unlock);
    }

    /**
     * The per-tick part that no attribute can carry: keep the body fully frosted,
     * zero its horizontal velocity and inputs, and stop any jump or item use.
     */
    private static void hold(LivingEntity body) {
        // Two above the threshold, so the body stays fully frosted. The max never lowers a higher
        // value.
        body.setTicksFrozen(Math.max(body.getTicksFrozen(), FROZEN_SOLID_TICKS + 2));
        Vec3 v = body.getDeltaMovement();
        // Only downward vertical speed is kept, so the body can fall but never rise or slide.
        body.setDeltaMovement(0.0, Math.min(0.0, v.y), 0.0);
        // Flags the velocity change for sync to the client.
        body.hurtMarked = true;
        body.setJumping(false);
        body.zza = 0.0f;
        body.xxa = 0.0f;
        body.yya = 0.0f;
        // A frozen body can't keep using an item.
        if (body.isUsingItem()) {
            body.releaseUsingItem();
        }
        if (body instanceof Mob mob) {
            mob.getNavigation().stop();
        }
    }

    private static void unlock(LivingEntity body) {
        for (Holder<Attribute> attribute : locked()) {
            AttributeInstance instance = body.getAttribute(attribute);
            if (instance != null) {
                instance.removeModifier(LOCK_ID);
            }
        }
        // Drop the frost back to the vanilla fully-frozen threshold.
        if (!body.isRemoved()) {
            // Only lowers the frost, never raises it, and a removed body is left untouched.
            body.setTicksFrozen(Math.min(body.getTicksFrozen(), FROZEN_SOLID_TICKS));
        }
    }

    private static List<Holder<Attribute>> movement() {
        return List.of(Attributes.MOVEMENT_SPEED, Attributes.FLYING_SPEED);
    }

    private static List<Holder<Attribute>> locked() {
        return List.of(Attributes.MOVEMENT_SPEED, Attributes.FLYING_SPEED, Attributes.JUMP_STRENGTH);
    }

    public static void registerLifecycleHooks() {
        TickEvent.SERVER_POST.register((MinecraftServer server) -> tick());
        LifecycleEvent.SERVER_STOPPING.register((MinecraftServer server) -> {
            // Release every lock before the server stops.
            for (LivingEntity body : new java.util.ArrayList<>(FROZEN.keySet())) {
                unlock(body);
            }
            // The map is static, so clearing it keeps locks from one server run out of the next
            // one started in the same JVM.
            FROZEN.clear();
        });
    }
}
