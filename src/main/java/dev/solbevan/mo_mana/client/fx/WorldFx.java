package dev.solbevan.mo_mana.client.fx;

import dev.solbevan.atlasvfx.AtlasRef;
import dev.solbevan.atlasvfx.FxBlend;
import dev.solbevan.atlasvfx.FxLife;
import dev.solbevan.atlasvfx.FxLight;
import dev.solbevan.atlasvfx.FxPainter;
import dev.solbevan.atlasvfx.FxShape;
import dev.solbevan.atlasvfx.FxShapes;
import dev.solbevan.atlasvfx.FxSprite;
import dev.solbevan.atlasvfx.FxStyle;
import dev.solbevan.atlasvfx.FxWorld;
import dev.solbevan.atlasvfx.Mote;
import dev.solbevan.atlasvfx.MoteRecipe;
import dev.solbevan.atlasvfx.Motion;
import dev.solbevan.mo_mana.block.ModBlocks;
import dev.solbevan.mo_mana.network.SpellFxS2CPayload;
import dev.solbevan.mo_mana.spell.SpellFx;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.stream.IntStream;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;
import org.joml.Vector3f;

/**
 * Client-side playback of {@link SpellFx} world effects: each payload picks a shape and hands it
 * to the shared {@link FxWorld}. Ground breakage additionally drops rubble {@link Mote motes} of
 * the broken block itself.
 */
public final class WorldFx {
    private WorldFx() {
    }

    /** Entry point from the packet: resolves the cosmetic style and plays the move. */
    public static void accept(SpellFxS2CPayload payload) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) {
            return;
        }
        SpellFx.Kind[] kinds = SpellFx.Kind.values();
        // A kind index from the packet outside the enum range is clamped to the first or last kind
        // instead of throwing.
        SpellFx.Kind kind = kinds[Mth.clamp(payload.kind(), 0, kinds.length - 1)];
        CastFxStyle style = CastFxStyles.maybeCatastrophic(CastFxStyles.named(payload.family()),
                payload.catastrophe());
        play(kind, style, payload.at(), payload.to(), payload.size(), payload.strength(),
                payload.seed(), MoManaFx.density());
    }

    static void play(SpellFx.Kind kind, CastFxStyle style, Vec3 at, Vec3 to, float size,
                     int strength, long seed, float density) {
        FxWorld world = FxWorld.get();
        FxStyle fx = style.fx();
        // The radius is floored at 0.1 so a zero or negative size from the packet still gives a
        // visible shape.
        float radius = Math.max(0.1F, size);
        switch (kind) {
            // Continuous shapes take the given density; one-shot shapes play at MoManaFx.DENSITY.
            case WISP -> FxShapes.wisp(world, fx, at, radius, strength, density);
            case RAIN -> FxShapes.rain(world, fx, at, radius, strength, density);
            case SMOKE -> FxShapes.smoke(world, at, radius, strength, density);
            case BURST -> FxShapes.burst(world, fx, at, radius, strength, seed, MoManaFx.DENSITY);
            case PULSE -> world.play(FxShapes.pulse(fx, at, radius, strength), MoManaFx.DENSITY);
            case NOVA -> world.play(FxShapes.nova(fx, at, radius, strength, seed), MoManaFx.DENSITY);
            case EXPLOSION -> world.play(FxShapes.explosion(fx, at, radius, strength, seed), MoManaFx.DENSITY);
            case BLAST -> world.play(FxShapes.blast(fx, at, radius, strength, seed, false), MoManaFx.DENSITY);
            case BEAM -> world.play(FxShapes.beam(fx, at, to, radius), MoManaFx.DENSITY);
            case ARC -> world.play(FxShapes.arc(fx, at, to, strength, seed), MoManaFx.DENSITY);
            // The size is rounded to a whole ring radius in blocks, so a size below 0.5 becomes 0
            // and rupture draws nothing.
            case RUPTURE -> rupture(at, Math.round(size), strength, seed, density);
            // For CRUMBLE the strength field carries a raw block state id, not a tier.
            case CRUMBLE -> crumble(at, strength, density);
            // The windup is floored at 1 tick, which keeps the elapsed / windup divisions in
            // Stalactite.draw finite.
            case STALACTITE -> world.add(new Stalactite(at, to, Math.max(1F, size), seed), MoManaFx.DENSITY);
            case STRIKE -> strike(at, strength, seed, density);
        }
    }

    /** Plays the falling variant of the blast shape (see {@link FxShapes#blast}). */
    static void playFalling(CastFxStyle style, Vec3 at, float size, int strength, long seed) {
        FxWorld.get().play(FxShapes.blast(style.fx(), at, size, strength, seed, true),
                MoManaFx.DENSITY);
    }

    /**
     * Burst where an {@code impact} carrier finished, shaped by the carrier's {@code form}; unknown
     * forms get a compact explosion.
     */
    public static void impact(CastFxStyle style, String form, Vec3 at, float radius, int tier, long seed) {
        FxWorld world = FxWorld.get();
        FxStyle fx = style.fx();
        switch (form) {
            case "projectile" -> world.add(
                    FxShapes.explosion(fx, at, Math.max(0.6F, radius * 0.7F), tier, seed),
                    MoManaFx.DENSITY);
            case "nova" -> world.add(
                    FxShapes.nova(fx, at, Math.max(1F, radius), tier, seed),
                    MoManaFx.DENSITY);
            case "summon" -> world.add(
                    FxShapes.pulse(fx, at.add(0, 0.8, 0), Math.max(0.8F, radius), tier),
                    MoManaFx.DENSITY);
            // A falling cast finishes as a burst at the impact point, then the area effect blooms
            // from the same point.
            case "blast" -> {
                // The falling burst uses 35% of the radius, floored at 0.6, so it reads as a core
                // inside the nova.
                playFalling(style, at, Math.max(0.6F, radius * 0.35F), tier, seed);
                world.add(FxShapes.nova(fx, at, Math.max(1F, radius), tier, seed),
                        MoManaFx.DENSITY);
            }
            default -> world.add(
                    FxShapes.explosion(fx, at, Math.max(0.5F, radius * 0.5F), tier, seed),
                    MoManaFx.DENSITY);
        }
    }

    /** Spawns one free mote from the given {@link MoteRecipe recipe}. */
    public static void spawn(MoteRecipe recipe, Vec3 at, Vec3 velocity, float scale) {
        FxWorld.get().spawn(recipe, at, velocity, scale);
    }

    /**
     * Pattern tap on one of {@link CastFxStyle}'s elements. {@code primary} picks the style's
     * debris recipe, otherwise its accent.
     */
    public static void patternMote(CastFxStyle style, boolean primary, Vec3 at, Vec3 velocity) {
        FxWorld world = FxWorld.get();
        // When the pool is full the mote is dropped, not queued.
        if (!world.hasRoom()) {
            return;
        }
        MoteRecipe recipe = (primary ? style.debris() : style.accent()).drifting(0).lasting(1.4F);
        world.motes().add(Mote.free(recipe, at, velocity, world.random(), 1.1F));
    }

    // --- atlas sprites -------------------------------------------------------------------------------

    /** The destroy-stage textures the breaking-block overlay is drawn from, as an authored sprite. */
    private static final FxSprite CRACKS = new FxSprite(AtlasRef.BLOCK,
            IntStream.rangeClosed(3, 9)
                    .mapToObj(i -> ResourceLocation.withDefaultNamespace("block/destroy_stage_" + i))
                    .toList());

    // --- colour --------------------------------------------------------------------------------------

    /** Warm amber for glows, columns and seams. */
    private static final int AMBER = 0xD9A066;
    private static final int AMBER_HOT = 0xFFE8C8;
    /** Tint for the crack sprites. */
    private static final int CRACK_TINT = 0x3A2E24;

    // --- particles -----------------------------------------------------------------------------------

    private static final MoteRecipe ROCK = new MoteRecipe(
            FxSprite.blocks("dripstone_block", "tuff"), FxBlend.LIT, Motion.EMIT,
            0xFFFFFF, 0.075F, 22, 1F, 0.15F, 0, 0.04F, 0.3F, false, true);
    /** A slow cloud of displaced stone dust. */
    private static final MoteRecipe DUST = new MoteRecipe(
            FxShapes.SMOKE.sprite(), FxBlend.LIT, Motion.EMIT,
            0xA8927A, 0.36F, 30, 1F, 0.3F, 0, -0.003F, 0.04F, true, false);

    // --- rupture: ground spikes in a ring ------------------------------------------------------------

    private static final int RUPTURE_TICKS = 36;

    private static void rupture(Vec3 center, int ring, int strength, long seed, float density) {
        ClientLevel level = Minecraft.getInstance().level;
        if (level == null || ring <= 0) {
            return;
        }
        BlockPos origin = BlockPos.containing(center);
        // Cells on the ring band that have ground for a spike, with their angle around the center.
        List<Vec3> points = new ArrayList<>();
        List<Double> angles = new ArrayList<>();
        for (int dx = -ring; dx <= ring; dx++) {
            for (int dz = -ring; dz <= ring; dz++) {
                double dist = Math.sqrt(dx * dx + dz * dz);
                // Keeps only cells in the band [ring - 0.5, ring + 0.5). With ring 2, (2, 1) at
                // 2.24 is kept and (1, 1) at 1.41 is skipped.
                if (dist < ring - 0.5 || dist >= ring + 0.5) {
                    continue;
                }
                BlockPos ground = spikeGround(level, origin.offset(dx, 0, dz));
                if (ground == null) {
                    continue;
                }
                points.add(new Vec3(ground.getX() + 0.5, ground.getY() + 1, ground.getZ() + 0.5));
                // The angle only orders the spikes around the center. Rupture draws seams between
                // list neighbours, so the list must run around the ring.
                angles.add(Math.atan2(dz, dx));
            }
        }
        if (points.isEmpty()) {
            return;
        }
        List<Integer> order = new ArrayList<>();
        for (int i = 0; i < points.size(); i++) {
            order.add(i);
        }
        // Sorts the indices rather than the points so each point stays paired with its angle.
        // atan2 runs from -pi to pi, so the sequence starts on the -x side.
        order.sort((a, b) -> Double.compare(angles.get(a), angles.get(b)));
        List<Vec3> sorted = new ArrayList<>(points.size());
        for (int i : order) {
            sorted.add(points.get(i));
        }
        FxWorld world = FxWorld.get();
        world.add(new Rupture(sorted, seed), MoManaFx.DENSITY);
        Random random = world.random();
        // Rock debris per spike, scaled by tier and density.
        int debris = Math.max(1, Math.round((3 + 2 * Math.min(2, strength)) * density));
        for (Vec3 foot : sorted) {
            // Stops as soon as the mote pool is full, so later spikes may get no debris.
            for (int i = 0; i < debris && world.hasRoom(); i++) {
                world.motes().add(Mote.free(ROCK, foot.add(0, 0.1, 0),
                        new Vec3((random.nextDouble() - 0.5) * 0.16, 0.18 + random.nextDouble() * 0.2,
                                (random.nextDouble() - 0.5) * 0.16), random, 1F));
            }
            // The chance of a dust puff equals the density, so at density 1 or above every spike
            // gets one.
            if (random.nextFloat() < density && world.hasRoom()) {
                world.motes().add(Mote.free(DUST, foot.add(0, 0.2, 0),
                        new Vec3((random.nextDouble() - 0.5) * 0.04, 0.03, (random.nextDouble() - 0.5) * 0.04),
                        random, 1F));
            }
        }
    }

    /**
     * The support block a spike rises from in this column: a solid block with replaceable space
     * (or dripstone) above, searched from one above down to four below. {@code null} if none.
     */
    @Nullable
    private static BlockPos spikeGround(ClientLevel level, BlockPos from) {
        BlockPos.MutableBlockPos cursor = from.mutable();
        // Scans from the top down, so the highest qualifying block in the six-block column wins.
        for (int dy = 1; dy >= -4; dy--) {
            cursor.set(from.getX(), from.getY() + dy, from.getZ());
            // Out-of-range rows are skipped rather than ending the scan, so lower in-range rows
            // are still tried.
            if (level.isOutsideBuildHeight(cursor)) {
                continue;
            }
            BlockState above = level.getBlockState(cursor.above());
            if (level.getBlockState(cursor).isRedstoneConductor(level, cursor)
                    && (above.canBeReplaced() || above.is(ModBlocks.DRIPSTONE.get()))) {
                return cursor.immutable();
            }
        }
        return null;
    }

    /** Chips of the broken block's own particle texture, plus a puff of dust. */
    private static void crumble(Vec3 at, int rawState, float density) {
        // Air has nothing to chip, so no motes are spawned.
        BlockState state = Block.stateById(rawState);
        if (state.isAir()) {
            return;
        }
        TextureAtlasSprite picture = Minecraft.getInstance().getBlockRenderer().getBlockModelShaper()
                .getParticleIcon(state);
        // A one-frame sprite is built per call from the block's own particle icon. The chip recipe
        // therefore can't be a shared constant like ROCK.
        FxSprite own = new FxSprite(AtlasRef.BLOCK, List.of(picture.contents().name()));
        MoteRecipe chips = new MoteRecipe(own, FxBlend.LIT, Motion.EMIT,
                0xFFFFFF, 0.08F, 24, 1F, 0.35F, 0, 0.04F, 0.3F, false, true);
        FxWorld world = FxWorld.get();
        Random random = world.random();
        // 10 chips at density 1, never fewer than 2.
        int count = Math.max(2, Math.round(10F * density));
        for (int i = 0; i < count && world.hasRoom(); i++) {
            world.motes().add(Mote.free(chips, at,
                    new Vec3((random.nextDouble() - 0.5) * 0.12, 0.04 + random.nextDouble() * 0.1,
                            (random.nextDouble() - 0.5) * 0.12), random, 1F));
        }
        if (world.hasRoom()) {
            world.motes().add(Mote.free(DUST, at, new Vec3(0, 0.02, 0), random, 0.9F));
        }
    }

    /**
     * Cracks spreading at each spike's foot, a short lit column shooting up from it and glowing
     * seams between neighbouring spikes; the cracks fade out over the last part of the move.
     */
    private record Rupture(List<Vec3> points, long seed) implements FxShape.Timed {
        @Override
        public int ticks() {
            return RUPTURE_TICKS;
        }

        @Override
        public void draw(FxPainter painter, @Nullable ClientLevel level, FxLife life, float partialTick) {
            int age = life.age();
            float fresh = age + partialTick; // ticks since the spikes broke ground
            float progress = life.progress(partialTick, ticks());
            // The cracks advance stage by stage, then fade out near the end.
            float cracking = Math.min(0.999F, fresh / 4F);
            // Full until 70% of the move, then linear down to 0. At progress 0.85 this is 0.5.
            float crumble = progress > 0.7F ? (1F - progress) / 0.3F : 1F;
            // The column is gone after 8 ticks and the seams after 14, both well inside the
            // 36-tick life.
            float shards = Math.max(0, 1F - fresh / 8F); // lit column, thinning out over the eruption
            float cinders = Math.max(0, 1F - fresh / 14F); // glowing seams, fading slower
            // The column reaches full height over the first two ticks.
            float raise = Math.min(1F, fresh / 2F);
            for (int i = 0; i < points.size(); i++) {
                Vec3 foot = points.get(i);
                // Offsets the seed by a prime per spike so neighbouring spikes pick different
                // crack variants and rotations.
                int pick = (int) (seed + i * 7919L);
                painter.sprite(FxBlend.LIT, CRACKS, cracking, pick, true, foot.add(0, 0.02, 0),
                        FxShapes.FLAT, 1.5F, (pick & 1023) * 0.0061F, CRACK_TINT, 0.85F * crumble,
                        FxLight.at(level, foot), false);
                if (shards > 0) {
                    // A lit column rising from the foot.
                    Vec3 top = foot.add(0, 2.2 * raise, 0);
                    painter.beam(foot, top, 0.5F * shards, AMBER, 0.7F * shards);
                    painter.beam(foot, top, 0.15F * shards, AMBER_HOT, 1F * shards);
                }
                if (cinders > 0) {
                    // A glow at the foot, plus a lit seam to the next spike when it is adjacent.
                    painter.glow(foot.add(0, 0.03, 0), FxShapes.FLAT, 0.7F, AMBER, 0.6F * cinders);
                    // Wraps to the first spike so the last one can seam back to the start. The
                    // size check stops a lone spike from seaming to itself.
                    Vec3 next = points.get((i + 1) % points.size());
                    // A threshold of 2.6 admits straight (1) and diagonal (2) neighbours, and
                    // straight ones one block apart in height (2). A diagonal with a height step
                    // (3) is left out.
                    if (points.size() > 1 && foot.distanceToSqr(next) <= 2.6) {
                        Vec3 a = foot.add(0, 0.05, 0);
                        Vec3 b = next.add(0, 0.05, 0);
                        painter.beam(a, b, 0.22F, AMBER, 0.75F * cinders);
                        painter.beam(a, b, 0.07F, AMBER_HOT, 1F * cinders);
                    }
                }
            }
        }
    }

    /** Ticks a free-falling object takes to drop {@code drop} blocks below its spawn. */
    static int fallTicks(double drop) {
        if (drop <= 0) {
            return 0;
        }
        double fallen = 0;
        double velocity = 0;
        int ticks = 0;
        while (fallen < drop && ticks < 400) {
            velocity -= 0.04;
            fallen -= velocity;
            velocity *= 0.98;
            ticks++;
        }
        return ticks;
    }

    /** Total free-fall drop over {@code ticks}, interpolated between whole ticks. */
    static double fallen(float ticks) {
        double fallen = 0;
        double velocity = 0;
        double previous = 0;
        int whole = (int) Math.floor(Math.max(0, ticks));
        // Runs one step past the whole tick so both ends of the interpolation are known.
        for (int i = 0; i <= whole; i++) {
            previous = fallen;
            velocity -= 0.04;
            fallen -= velocity;
            velocity *= 0.98;
        }
        double fraction = Math.max(0, ticks) - whole;
        return previous + (fallen - previous) * fraction;
    }

    // --- stalactite: a spike that cracks out of the ceiling and falls ---------------------------------

    private static final int STRIKE_TICKS = 30;
    /** Ticks the ceiling cracks take to fade once the spike has landed. */
    private static final int CEILING_FADE_TICKS = 10;

    /** Colour of the streak trailing the falling spike. */
    private static final int STONE_DUST = 0xC8B49A;

    /**
     * A ceiling spike: cracks spread and a marker pulses on the landing point through the windup,
     * then the spike falls to the floor with a trailing streak while the ceiling cracks fade.
     */
    private record Stalactite(Vec3 ceiling, Vec3 floor, float windup, long seed) implements FxShape.Timed {
        @Override
        public int ticks() {
            // The fall part must match the one in draw, or the shape ends before the cracks fade
            // or lingers after them.
            return Math.round(windup) + fallTicks(ceiling.y - 0.5 - floor.y) + CEILING_FADE_TICKS;
        }

        @Override
        public void tick(FxWorld world, FxLife life, float density) {
            int age = life.age();
            // No ceiling debris once the windup is over.
            if (age >= windup) {
                return;
            }
            // Rock chips and dust dropping from the ceiling during the windup.
            Random random = world.random();
            if (random.nextFloat() < 0.6F * density && world.hasRoom()) {
                Vec3 from = ceiling.add((random.nextDouble() - 0.5) * 0.8, 0.45,
                        (random.nextDouble() - 0.5) * 0.8);
                world.motes().add(Mote.free(ROCK, from, Vec3.ZERO, random, 0.6F));
            }
            if (random.nextFloat() < 0.12F * density && world.hasRoom()) {
                world.motes().add(Mote.free(DUST, ceiling.add(0, 0.3, 0),
                        new Vec3(0, -0.02, 0), random, 0.6F));
            }
        }

        @Override
        public void draw(FxPainter painter, @Nullable ClientLevel level, FxLife life, float partialTick) {
            int age = life.age();
            float elapsed = age + partialTick;
            Vec3 groundHere = floor.add(0, 0.04, 0);
            int pick = (int) seed;
            // Ceiling cracks hold through the windup and the fall, then fade out.
            float cracks = elapsed < windup ? 1F
                    : Math.max(0F, 1F - (elapsed - windup - fallTicks(ceiling.y - 0.5 - floor.y))
                            / CEILING_FADE_TICKS);
            painter.sprite(FxBlend.LIT, CRACKS, Math.min(0.999F, elapsed / windup), pick, true,
                    ceiling.add(0, 0.48, 0), FxShapes.FLAT, 1.4F, (pick & 1023) * 0.0061F,
                    CRACK_TINT, 0.85F * cracks, FxLight.at(level, ceiling), false);
            if (elapsed < windup) {
                float charge = elapsed / windup;
                // During the windup: a pulsing, shrinking ring and glow on the landing point and a
                // faint beam through the spike, quickening as the charge builds.
                float gathering = 0.6F + 0.4F * Mth.sin(elapsed * (0.3F + 0.9F * charge));
                // The ring shrinks from 1.3 to 0.3 as the charge builds.
                float spread = 1.3F - 1.0F * charge;
                painter.ring(groundHere, FxShapes.FLAT, spread, 0.12F, AMBER,
                        (0.35F + 0.45F * charge) * gathering);
                painter.glow(groundHere, FxShapes.FLAT, spread * 0.9F, AMBER,
                        (0.15F + 0.25F * charge) * gathering);
                painter.beam(ceiling.add(0, 0.5, 0), ceiling.add(0, -0.45, 0), 0.28F, AMBER,
                        0.3F * charge * gathering);
                // The flash ramps from 0 to 0.8 alpha over the last 15% of the windup.
                if (charge > 0.85F) {
                    // Bright flash on the landing point just before release.
                    painter.glow(groundHere, FxShapes.FLAT, 0.35F, AMBER_HOT,
                            (charge - 0.85F) / 0.15F * 0.8F);
                }
                return;
            }
            float downtime = elapsed - windup;
            double travelled = fallen(downtime);
            double tipY = ceiling.y + 0.5 - travelled;
            // Nothing left to draw once the spike is within a block of the floor.
            if (tipY - 1.0 <= floor.y) {
                return;
            }
            // Impact mark on the landing point while the spike falls.
            painter.ring(groundHere, FxShapes.FLAT, 0.3F, 0.14F, AMBER_HOT, 0.85F);
            painter.glow(groundHere, FxShapes.FLAT, 0.5F, AMBER, 0.5F);
            // A streak trailing above the falling spike, longer the faster it falls.
            double speed = fallen(downtime + 1F) - travelled;
            float length = (float) Math.min(1.8, speed * 3.0);
            if (length > 0.05F) {
                Vec3 tip = new Vec3(ceiling.x, tipY, ceiling.z);
                Vec3 butt = tip.add(0, length, 0);
                painter.beam(tip, butt, 0.34F, STONE_DUST, 0.45F);
                painter.beam(tip, butt, 0.08F, AMBER, 0.5F);
            }
        }
    }

    // --- strike: cracks and a shock ring on the ground ------------------------------------------------

    /** Cracks and an expanding ring at the point of impact, with rock debris and a ring of dust. */
    private static void strike(Vec3 at, int strength, long seed, float density) {
        FxWorld world = FxWorld.get();
        // The tier is clamped to 0..2, which keeps the crack sprite between 1.6 and 2.0 wide.
        world.add(new Strike(at, Mth.clamp(strength, 0, 2), seed), MoManaFx.DENSITY);
        Random random = world.random();
        // At density 1 this gives 6, 8 or 10 rocks by tier, and never fewer than 2.
        int debris = Math.max(2, Math.round((6 + 2 * Math.min(2, strength)) * density));
        for (int i = 0; i < debris && world.hasRoom(); i++) {
            Vector3f v = FxWorld.unit(random);
            world.motes().add(Mote.free(ROCK, at.add(0, 0.15, 0),
                    new Vec3(v.x * 0.14, 0.12 + random.nextDouble() * 0.16, v.z * 0.14), random, 1F));
        }
        int dust = Math.max(1, Math.round(4 * density));
        for (int i = 0; i < dust && world.hasRoom(); i++) {
            // Dust puffs are spaced evenly around the circle, each jittered by up to 0.5 radians.
            double angle = i * Math.PI * 2 / dust + random.nextDouble() * 0.5;
            world.motes().add(Mote.free(DUST, at.add(0, 0.15, 0),
                    new Vec3(Math.cos(angle) * 0.06, 0.015, Math.sin(angle) * 0.06), random, 1F));
        }
    }

    private record Strike(Vec3 at, int strength, long seed) implements FxShape.Timed {
        @Override
        public int ticks() {
            return STRIKE_TICKS;
        }

        @Override
        public void draw(FxPainter painter, @Nullable ClientLevel level, FxLife life, float partialTick) {
            int age = life.age();
            float fresh = age + partialTick;
            float progress = life.progress(partialTick, ticks());
            Vec3 floor = at.add(0, 0.02, 0);
            int pick = (int) seed;
            float crumble = progress > 0.7F ? (1F - progress) / 0.3F : 1F;
            // Cracks spreading on the floor, fading out near the end.
            painter.sprite(FxBlend.LIT, CRACKS, Math.min(0.999F, fresh / 3F), pick, true, floor,
                    FxShapes.FLAT, 1.6F + 0.2F * strength, (pick & 1023) * 0.0061F, CRACK_TINT,
                    0.85F * crumble, FxLight.at(level, floor), false);
            // An expanding shock ring that fades over the first ticks.
            float spread = Math.max(0F, 1F - fresh / 8F);
            if (spread > 0) {
                float radius = 0.2F + 1.4F * (1F - spread);
                painter.ring(floor.add(0, 0.03, 0), FxShapes.FLAT, radius, 0.2F * spread, AMBER,
                        0.8F * spread);
                painter.glow(floor.add(0, 0.03, 0), FxShapes.FLAT, 0.8F, AMBER_HOT, 0.6F * spread);
            }
        }
    }
}
