package dev.solbevan.mo_mana.client;

import dev.solbevan.mo_mana.config.MoManaConfig;
import dev.solbevan.mo_mana.item.StaffItem;
import dev.solbevan.mo_mana.rune.RuneDefinition;
import dev.solbevan.mo_mana.sound.ModSounds;

import net.minecraft.client.Minecraft;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/** Client-side wind-up state: the picked target while charging and the post-release lingering target. */
public final class ClientCharge {
    /** Ticks a picked target is kept after the crosshair leaves it. */
    private static final int GRACE_TICKS = 20;

    /** The picked target while winding up. */
    private static final StickyTarget STICKY = new StickyTarget(GRACE_TICKS);

    /** The post-release lingering target and when it expires. */
    private static int lingerId = -1;
    /**
     * Half of Long.MIN_VALUE keeps now minus these values from overflowing, and makes them count
     * as long past.
     */
    private static long lingerUntil = Long.MIN_VALUE / 2;

    /** Client tick counter all times count against. */
    private static long now;

    /** Whether the cast button is down. */
    private static boolean held;
    private static long pressedAt = Long.MIN_VALUE / 2;
    private static boolean chimed;

    /** Glow colour of the rune being cast. */
    private static int colour = 0xFFFFFF;
    @Nullable
    private static RuneDefinition rune;

    private ClientCharge() {
    }

    public static void reset() {
        held = false;
        pressedAt = Long.MIN_VALUE / 2;
        chimed = false;
        rune = null;
        STICKY.clear();
        lingerId = -1;
        CastTelegraph.cancel();
    }

    private static int windUpTicks() {
        // Clamped to at least 1 tick, so a zero or negative config still gives a one-tick wind-up.
        return Math.max(1, MoManaConfig.get().casting.chargeTicks);
    }

    /** The button is physically down. */
    public static boolean held() {
        return held;
    }

    /** The player is in the wind-up, which lasts at least the configured charge ticks past the press. */
    public static boolean winding() {
        // Wind-up outlasts the release: with 20 charge ticks, a press at tick 100 released at 105
        // stays winding through tick 119.
        return held || now - pressedAt < windUpTicks();
    }

    /**
     * Starts a charge when a spell is prepared, or when holding a staff that is off cooldown;
     * otherwise does nothing.
     */
    public static void onPress() {
        Minecraft client = Minecraft.getInstance();
        // && binds tighter than ||, so a prepared spell alone is enough, even with no player or
        // staff.
        boolean castable = ClientPreparedSpell.isPresent()
                || client.player != null
                && client.player.getMainHandItem().getItem() instanceof StaffItem staff
                && !client.player.getCooldowns().isOnCooldown(staff);
        if (!castable) {
            return;
        }
        held = true;
        pressedAt = now;
        chimed = false;
        STICKY.clear();
        lingerId = -1;
        rune = castRune();
        colour = rune == null ? 0xFFFFFF : rune.color();
        CastTelegraph.cancel();
    }

    /** The button comes up. */
    public static void onRelease() {
        held = false;
        CastTelegraph.letGo();
    }

    /** The wind-up ends; the picked target lingers if post-release tracking is enabled. */
    public static void windUpEnded() {
        held = false;
        // Resetting pressedAt ends winding() at once instead of waiting out the charge ticks.
        pressedAt = Long.MIN_VALUE / 2;
        CastTelegraph.landed();
        MoManaConfig.Casting casting = MoManaConfig.get().casting;
        // Read before STICKY.clear() below, which would otherwise lose the target.
        int picked = STICKY.current(now);
        if (casting.postReleaseTrackingEnabled && picked != -1) {
            lingerId = picked;
            // Negative ticks clamp to 0; the linger then expires on the next tick, since tick()
            // drops it once now >= lingerUntil.
            lingerUntil = now + Math.max(0, casting.postReleaseTrackingTicks);
        }
        STICKY.clear();
    }

    /** The rune being cast: the prepared one, else the held staff's own. */
    @Nullable
    private static RuneDefinition castRune() {
        RuneDefinition held = ClientPreparedSpell.rune();
        Minecraft client = Minecraft.getInstance();
        if (held == null && client.player != null
                && client.player.getMainHandItem().getItem() instanceof StaffItem staff) {
            held = staff.castRune();
        }
        return held;
    }

    @Nullable
    public static RuneDefinition rune() {
        return rune;
    }

    /**
     * Expires the lingering target, updates the picked target while winding up (dropping it
     * when dead or out of reach), and plays the ready chime once.
     */
    public static void tick(Minecraft client) {
        // now advances even with no player or level, so times stay comparable across the reset.
        now++;
        if (client.player == null || client.level == null) {
            reset();
            return;
        }
        if (lingerId != -1) {
            Entity lingering = client.level.getEntity(lingerId);
            if (now >= lingerUntil || lingering == null || !lingering.isAlive()) {
                lingerId = -1;
            }
        }
        if (!winding()) {
            STICKY.clear();
            return;
        }
        STICKY.observe(lookedAt(client), now);
        int id = STICKY.current(now);
        if (id != -1) {
            Entity entity = client.level.getEntity(id);
            // Reach is checked against the distance from the entity to the player, so a target
            // picked in range is dropped once it moves beyond targetRange.
            if (entity == null
                    || !entity.isAlive()
                    || reach(client) < entity.distanceTo(client.player)) {
                STICKY.clear();
            }
        }
        // The ready-chime rings once, when the button has been held for the full wind-up.
        if (held && !chimed && now - pressedAt >= windUpTicks()) {
            chimed = true;
            client.level.playLocalSound(
                    client.player.getX(),
                    client.player.getY(),
                    client.player.getZ(),
                    ModSounds.UI_CHIME,
                    SoundSource.PLAYERS,
                    0.8F, 1.0F, false
            );
        }
    }

    /** The picked target's id while winding up, or -1. */
    public static int pickedEntityId() {
        return winding() ? STICKY.current(now) : -1;
    }

    /** Whether the entity is the picked or lingering target. */
    public static boolean glows(Entity entity) {
        // && binds tighter than ||, so the linger check only applies while a lingering id is set.
        return entity.getId() == pickedEntityId()
                || lingerId != -1 && entity.getId() == lingerId;
    }

    public static int glowColour() {
        return colour;
    }

    /** The configured targeting range. */
    private static double reach(Minecraft client) {
        return MoManaConfig.get().casting.targetRange;
    }

    /** The living entity under the crosshair within reach, not behind blocks, else -1. */
    private static int lookedAt(Minecraft client) {
        Entity camera = client.getCameraEntity();
        if (camera == null || client.level == null) {
            return -1;
        }
        double range = reach(client);
        Vec3 eye = camera.getEyePosition(1.0F);
        Vec3 end = eye.add(camera.getViewVector(1.0F).scale(range));
        BlockHitResult blocks = client.level.clip(new ClipContext(
                eye, end, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, camera
        ));
        // The ray stops at the first block collider, so entities behind walls are out of the
        // entity search.
        Vec3 stop = blocks.getType() == HitResult.Type.MISS ? end : blocks.getLocation();
        AABB corridor = camera.getBoundingBox()
                .expandTowards(stop.subtract(eye))
                .inflate(1.0);
        EntityHitResult hit = ProjectileUtil.getEntityHitResult(
                camera, eye, stop, corridor,
                entity -> entity instanceof LivingEntity && entity != camera
                        && entity.isAlive() && !entity.isSpectator() && entity.isPickable(),
                stop.distanceToSqr(eye)
        );
        return hit == null ? -1 : hit.getEntity().getId();
    }
}
