package dev.solbevan.mo_mana.staff;

import dev.architectury.event.events.common.LifecycleEvent;
import dev.architectury.event.events.common.TickEvent;
import dev.solbevan.mo_mana.MoMana;
import dev.solbevan.mo_mana.config.MoManaConfig;
import dev.solbevan.mo_mana.effect.MomentumSlams;
import dev.solbevan.mo_mana.ground.GroundSynergy;
import dev.solbevan.mo_mana.item.SpellSchool;
import dev.solbevan.mo_mana.manipulation.ManaManipulations;
import dev.solbevan.mo_mana.manipulation.ManipulationTier;
import dev.solbevan.mo_mana.network.StaffFxS2CPayload;
import dev.solbevan.mo_mana.sound.SpellSounds;
import dev.solbevan.mo_mana.spell.SpellEffects;
import dev.solbevan.mo_mana.spell.SpellFx;
import dev.solbevan.mo_mana.spell.SpellMagnitude;
import dev.solbevan.mo_mana.spell.SpellScaling;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Launch - a Mobilize wind-up that throws every living body in an
 * {@link AimedCone} ahead of the caster, and pushes the caster back off any
 * surface they are aiming at within reach.
 *
 * Thrown bodies are marked for a momentum slam; a self-launched caster gets a
 * short fall-damage cushion.
 */
public final class Launch implements StaffSpell {

    public static final ResourceLocation ID = MoMana.id("launch");

    private static final ManipulationTier TIER = ManipulationTier.I;

    public static final float DROP = 0.15f;

    @Override
    public ResourceLocation id() {
        return ID;
    }

    @Override
    public SpellSchool school() {
        return SpellSchool.MOBILIZE;
    }

    @Override
    public ChargeProfile profile() {
        return ChargeProfile.WIND_UP;
    }

    @Override
    public List<Component> description() {
        return List.of(
                Component.translatable("staff_spell.mo_mana.launch.desc"),
                Component.translatable("staff_spell.mo_mana.launch.desc2"));
    }

    @Override
    public void onRelease(StaffCast cast) {
        ServerPlayer caster = cast.caster();
        ServerLevel world = cast.world();
        MoManaConfig.Launch cfg = MoManaConfig.get().staves.launch;

        Vec3 look = cast.look();
        // The cone starts a little below the eyes.
        Vec3 apex = caster.getEyePosition().subtract(0.0, caster.getBbHeight() * DROP, 0.0);
        AimedCone cone = new AimedCone(apex, look, cfg.range, cfg.halfAngle);

        SpellMagnitude magnitude = SpellMagnitude.of(cast.power(), ManaManipulations.MOBILIZE, TIER);
        // A negative multiplier counts as 0, which never throws anything.
        double speed = SpellScaling.knockback(magnitude.force(), Math.max(0.0, cfg.knockbackMultiplier));

        List<Integer> struck = new ArrayList<>();
        // The search sphere reaches 2 blocks past the cone, so bodies whose boxes only edge into
        // it are still found. contains makes the real test.
        for (Entity candidate : SpellEffects.entitiesAround(world, caster, apex, cfg.range + 2.0)) {
            if (!(candidate instanceof LivingEntity living) || !cone.contains(living.getBoundingBox())) {
                continue;
            }
            double share = cone.strengthAt(living.getBoundingBox(), cfg.edgeStrength);
            Vec3 thrown = cone.throwDirection(living.getBoundingBox().getCenter()).scale(speed * share);
            // Share scales both the throw and the lift. Example: speed 1.2, share 0.5 and lift 0.4
            // give 0.6 along the throw direction plus 0.2 up.
            living.push(thrown.x, thrown.y + Math.max(0.0, cfg.lift) * share, thrown.z);
            living.hurtMarked = true;
            // Thrown bodies are armed for a momentum slam.
            MomentumSlams.mark(living,
                    MoManaConfig.get().scaling.slamWindowTicks,
                    caster, GroundSynergy.multiplierUnder(living, ManaManipulations.MOBILIZE));
            // The struck ids go to the client in the FIRE payload.
            struck.add(living.getId());
        }

        // The caster's own ride: if the look ray hits a block within reach,
        // push the caster away from it.
        Vec3 eyes = caster.getEyePosition();
        // Checks collider blocks only. Fluids are ignored and the caster is excluded. A negative
        // reach counts as 0, so nothing can be hit.
        BlockHitResult wall = world.clip(new ClipContext(eyes,
                eyes.add(look.scale(Math.max(0.0, cfg.selfLaunchRange))),
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, caster));
        if (wall.getType() != HitResult.Type.MISS) {
            // The push is opposite the look, so aiming at the floor sends the caster up.
            Vec3 ride = look.scale(-Math.max(0.0, cfg.selfLaunchSpeed));
            caster.push(ride.x, ride.y, ride.z);
            caster.hurtMarked = true;
            caster.fallDistance = 0.0f;
            // Keep resetting fall distance until the caster lands or the cushion runs out.
            CUSHIONED.put(caster, CUSHION_TICKS);
            SpellFx.burst(world, ManaManipulations.MOBILIZE, wall.getLocation(), 0.8, 12);
        }

        cast.fx(StaffFxS2CPayload.Phase.FIRE, struck.stream().mapToInt(Integer::intValue).toArray(),
                apex.add(look.scale(0.6)), look, (float) cfg.range);
        SpellSounds.cast(world, apex, ManaManipulations.MOBILIZE, TIER);
    }

    /** How long the self-launch cushion lasts at most. */
    private static final int CUSHION_TICKS = 100;

    /** Self-launched players and how long their cushion has left. Weak keys: the ledger never owns a dead caster. */
    private static final Map<ServerPlayer, Integer> CUSHIONED = new WeakHashMap<>();

    /**
     * Keeps the cushion held while the kick carries the player, and releases it
     * when they touch ground or water, or when the cushion runs out.
     */
    public static void registerLifecycleHooks() {
        TickEvent.SERVER_POST.register((MinecraftServer server) -> tickCushions());
        // The map is static, so it is emptied when the server stops.
        LifecycleEvent.SERVER_STOPPING.register((MinecraftServer server) -> CUSHIONED.clear());
    }

    private static void tickCushions() {
        if (CUSHIONED.isEmpty()) {
            return;
        }
        var it = CUSHIONED.entrySet().iterator();
        while (it.hasNext()) {
            var entry = it.next();
            ServerPlayer caster = entry.getKey();
            int left = entry.getValue() - 1;
            // Ignore ground contact for the first ticks, while the kick is still
            // lifting the caster off.
            boolean settled = left < CUSHION_TICKS - 2
                    && (caster.onGround() || caster.isInWater());
            // Fall distance is reset for at most 99 ticks after the kick.
            if (caster.isRemoved() || !caster.isAlive() || left <= 0 || settled) {
                it.remove();
            } else {
                caster.fallDistance = 0.0f;
                entry.setValue(left);
            }
        }
    }
}
